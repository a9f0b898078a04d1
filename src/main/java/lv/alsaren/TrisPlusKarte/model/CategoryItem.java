/*
 * Holds a category's id, name, logo URL and color, which are fixed at construction, plus a sort
 * position that setOrder may change; CatOrder sorts entries by that position.
 */
package lv.alsaren.TrisPlusKarte.model;

import java.util.Comparator;

public class CategoryItem
{
	private Integer itemId;
	private String itemName;
	
	private String itemLogoUrl;
	private String itemColor;
	
	private Integer Order;
	
	/**
	 * The position is the second argument, ahead of the name.
	 */
	public CategoryItem(Integer itemId, Integer order, String itemName,  String itemLogoUrl, String itemColor)
	{
		this.itemId = itemId;
		this.Order = order;
		this.itemName = itemName;

		this.itemLogoUrl = itemLogoUrl;
		this.itemColor = itemColor;
	}
	public Integer getItemId()
	{
		return itemId;
	}
	
	public String getItemName()
	{
		return itemName;
	}
	public String getItemLogoUrl()
	{
		return itemLogoUrl;
	}
	public String getItemColor()
	{
		return itemColor;
	}
	
	public Integer getOrder()
	{
		return Order;
	}
	
	public void setOrder(Integer Order)
	{
		this.Order = Order;
	}
	
	
	public static Comparator<CategoryItem> CatOrder = new Comparator<CategoryItem>() 
	{
	   
		public int compare(CategoryItem e1, CategoryItem e2) 
	   {
	    // Orders 3 and 5 give -2, so lower positions sort first; a null order throws
	    // NullPointerException on unboxing.
	    return e1.getOrder() - e2.getOrder();
	   }
	};
	
}
