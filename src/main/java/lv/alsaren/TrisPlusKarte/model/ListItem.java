/*
 * A list entry with an id, name and logo URL, all set by the constructor and exposed only through
 * getters, since there are no setters.
 */
package lv.alsaren.TrisPlusKarte.model;

public class ListItem {

	private Integer itemId;
	private String itemName;
	
	private String itemLogoUrl;
	private String itemColor;
	
	public ListItem(Integer itemId, String itemName,  String itemLogoUrl)
	{
		this.itemId = itemId;
		this.itemName = itemName;

		this.itemLogoUrl = itemLogoUrl;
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
	
}
