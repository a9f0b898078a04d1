/*
 * Describes one company location for a list: name, coordinates, address, company and location ids,
 * a color and a distance. Fields are public, so they can be read or changed directly as well as
 * through the accessors. Locdistance sorts locations by Distance.
 */
package lv.alsaren.TrisPlusKarte.model;

import java.util.Comparator;

public class ListL
{
	public String cName;
	/**
	 * Coordinates are kept as text, so callers must parse them before doing any arithmetic.
	 */
	public String Latitude;
	public String Longitude;
	public String Address;
	public Integer CompanyId;
	public Integer LocationId;
	
	public String color;
	
	public Integer Distance;
	
	
	/**
	 * The last parameter, distance, fills the Distance field; color comes just before it.
	 */
	public ListL(String cName, String Latitude, String Longitude, String Address, Integer CompanyId, Integer LocationId, String color, Integer distance)
	{
		this.cName = cName;
		this.Latitude = Latitude;
		this.Longitude = Longitude;
		this.Address = Address;
		this.CompanyId = CompanyId;
		this.LocationId = LocationId;
		this.color = color;
		
		this.Distance = distance;
	}
	
	public String getcName() {
		return cName;
	}
	
	public String getLatitude() {
		return Latitude;
	}
	
	public String getLongitude() {
		return Longitude;
	}
	
	public String getAddress() {
		return Address;
	}
	

	public Integer getCompanyId() {
		return CompanyId;
	}
	

	public void setcName(String cName) {
		this.cName= cName;
	}
	
	public void setLatitude(String Latitude) {
		this.Latitude = Latitude;
	}
	public void setLongitude(String Longitude) {
		this.Longitude= Longitude;
	}
	
	public void setAddress(String Address) {
		this.Address= Address;
	}
	

	public void setCompanyId(Integer CompanyId) {
		this.CompanyId= CompanyId;
	}
	
	public Integer getDistance()
	{
		return Distance;
	}

	public void setDistance(Integer distance)
	{
		this.Distance = distance;
	}
	public Integer getLocationId() {
		return LocationId;
	}
	
	public void setLocationId(Integer LocationId) {
		this.LocationId= LocationId;
	}
	public String getColor() {
		return color;
	}
	

	public void setColor(String color) {
		this.color= color;
	}
	
	
	public static Comparator<ListL> Locdistance = new Comparator<ListL>() 
	{
		   public int compare(ListL e1, ListL e2) 
		   {
		    // Distances 120 and 40 give 80, so the location at 40 sorts first; a null Distance
		    // throws NullPointerException on unboxing.
		    return e1.getDistance() - e2.getDistance();
		   }
	};
	
}
