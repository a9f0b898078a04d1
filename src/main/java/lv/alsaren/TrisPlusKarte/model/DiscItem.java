/*
 * Holds one description/value pair with a sort position, all changeable through setters; CatOrder
 * sorts pairs by that position.
 */
package lv.alsaren.TrisPlusKarte.model;

import java.util.Comparator;

public class DiscItem
{
	
	private Integer Order;
	private String Description;
	private String Value;
	
	
	public DiscItem(Integer Order,  String Description, String Value)
	{
		this.Order = Order;
		this.Description = Description;
		this.Value = Value;
	}
	
	public String getDescription() {
		return Description;
	}
	public void setDescription(String Description) {
		this.Description= Description;
	}
	
	public String getValue() {
		return Value;
	}
	public void setValue(String Value) {
		this.Value = Value;
	}	
	public Integer getOrder()
	{
		return Order;
	}
	
	public void setOrder(Integer Order)
	{
		this.Order= Order;
	}
	
	public static Comparator<DiscItem> CatOrder = new Comparator<DiscItem>() 
	{
	   
		public int compare(DiscItem e1, DiscItem e2) 
	   {
	    // Sorts by ascending position: orders 2 and 1 give 1, so the pair with order 1 comes
	    // first; a null order throws NullPointerException on unboxing.
	    return e1.getOrder() - e2.getOrder();
	   }
	};
	
}
