/*
 * Fills the public fields from a product JSON string with org.json getters, so every key read,
 * including the micros amount and currency code, must be present or parse throws JSONException.
 */
package app.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails {
   public String productId;
   public String type;
   public String price;
   public String title;
   public String description;
   public void parse( String json ) throws JSONException {
      JSONObject o = new JSONObject(json);

      productId = o.getString("productId");
      description = o.getString("description");
      price = o.getString("price");
      title = o.getString("title");
      long price_amount_micros = o.getLong("price_amount_micros");
      String price_currency_code = o.getString("price_currency_code");
      type = o.getString("type");
   }

}
