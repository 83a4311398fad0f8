/*
 * Holder for one search suggestion; the autocomplete listener fills it with display-ready strings.
 */
package com.bralavik.aggarwalsupermarket;

public class MyObject {
    public String productName;
    public String productSku;
    public String productId;
    public String productPrice;
	public String productOfferType;
	public String productSellingPrice;
	public String freeProduct;

    /**
     * The regular price comes before the selling price in the parameter list, and callers pass the
     * mrp text there, so productPrice holds the mrp.
     */
    public MyObject(String product_name,String product_sku,String product_id,String product_price,String product_selling_price,String offer_type,String free_product){
            this.productName = product_name;
            this.productSku = product_sku;
            this.productId=product_id;
            this.productPrice=product_price;
            this.productOfferType=offer_type;
            this.productSellingPrice=product_selling_price;
            this.freeProduct=free_product;
    }
}
