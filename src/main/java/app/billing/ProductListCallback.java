package app.billing;

import java.util.ArrayList;

public interface ProductListCallback {

    /**
     * On billing-client setup failure the list holds a single "error" entry.
     */
    void onProductsLoaded(ArrayList<PurchaseInfoResult> products);

}
