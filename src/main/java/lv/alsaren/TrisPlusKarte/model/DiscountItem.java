/*
 * Carries one discount offer: its category, name, link, id, description and logo, plus distance
 * and locations values. Every field has a plain getter and setter with no checks, so nulls pass
 * through unchanged.
 */
package lv.alsaren.TrisPlusKarte.model;

public class DiscountItem
{
	private Integer CategoryId;
	private String Name;
	private String Url;
	private Integer Id;
	private String Description;
	private String LogoUrl;
	private Integer LogoId;
	
	private Integer distance;
	private Integer locations;
	
	/**
	 * Takes nine positional arguments in this exact order; the offer's own id is fourth, after the
	 * category id, name and URL, so swapping the two Integer ids compiles but stores each in the
	 * other's field.
	 */
	public DiscountItem( Integer categoryId,  String name,  String url,  Integer id,  String description,  String logoUrl,  Integer logoId, Integer distance, Integer locations)
	{
		this.CategoryId = categoryId;
		this.Name= name;
		this.Url= url;
		this.Id = id;
		this.Description = description;
		this.LogoUrl = logoUrl;
		this.LogoId = logoId;
		
		// The last two arguments, distance and locations, are both Integer too, so argument order
		// is all that tells them apart.
		this.distance = distance;
		this.locations = locations;
	}
	
	public Integer getCategoryId()
	{
		return CategoryId;
	}
	
	public void setCategoryId(Integer CategoryId)
	{
		this.CategoryId= CategoryId;
	}
	
	public String getName() {
		return Name;
	}
	public void setName(String Name) {
		this.Name= Name;
	}
	
	
	public String getUrl() {
		return Url;
	}
	public void setUrl(String Url) {
		this.Url= Url;
	}
	public Integer getId()
	{
		return Id;
	}
	
	public void setId(Integer Id)
	{
		this.Id= Id;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String Description) {
		this.Description= Description;
	}
	
	
	public String getLogoUrl() {
		return LogoUrl;
	}
	public void setLogoUrl(String LogoUrl) {
		this.LogoUrl= LogoUrl;
	}
	
	public Integer getLogoId()
	{
		return LogoId;
	}
	
	public void setLogoId(Integer LogoId)
	{
		this.LogoId= LogoId;
	}


	public Integer getDistance()
	{
		return distance;
	}


	public void setDistance(Integer distance)
	{
		this.distance = distance;
	}


	public Integer getLocations()
	{
		return locations;
	}


	public void setLocations(Integer locations)
	{
		this.locations = locations;
	}
	
	
}
