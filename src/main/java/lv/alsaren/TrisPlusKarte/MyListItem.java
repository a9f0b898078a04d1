/*
 * Holds one saved place for the list screen as seven strings: the preference key, the name, the
 * address, the logo URL, the category, and the latitude and longitude. The latitude and longitude
 * stay as text, and the adapter checks whether the latitude parses each time a row is bound.
 */
package lv.alsaren.TrisPlusKarte;

class MyListItem {

    /**
     * For items built by load_list this is the preference key, which the adapter splits on ":"
     * into two ids and also uses to delete the entry.
     */
    private String itemKey;
    private String itemVal;
    private String itemAddr;
    private String itemLogo;
    private String itemCategory;
    private String itemLat;
    private String itemLng;

    /**
     * The logo comes before the category in this parameter order, while the stored string keeps
     * the category before the logo.
     */
    public MyListItem(String itemKey, String itemVal, String itemAddr, String itemLogo, String itemCategory, String itemLat, String itemLng) {

        this.itemKey = itemKey;
        this.itemVal = itemVal;
        this.itemAddr = itemAddr;
        this.itemLogo = itemLogo;
        this.itemCategory = itemCategory;
        this.itemLat = itemLat;
        this.itemLng = itemLng;

    }

    public String getItemKey() { return this.itemKey; }
    public void setItemKey(String itemKey) { this.itemKey = itemKey; }

    public String getItemVal() { return this.itemVal; }
    public void setItemVal(String itemVal) { this.itemVal = itemVal; }

    public String getItemAddr() { return this.itemAddr; }
    public void setItemAddr(String itemAddr) { this.itemAddr = itemAddr; }

    public String getItemLogo() { return this.itemLogo; }
    public void setItemLogo(String itemLogo) { this.itemLogo = itemLogo; }

    public String getItemCategory() { return this.itemCategory; }
    public void setItemCategory(String itemCategory) { this.itemCategory = itemCategory; }

    public String getItemLat() { return this.itemLat; }
    public void setItemLat(String itemLat) { this.itemLat = itemLat; }

    public String getItemLng() { return this.itemLng; }
    public void setItemLng(String itemLng) { this.itemLng = itemLng; }

}
