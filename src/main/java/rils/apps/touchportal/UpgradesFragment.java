/*
 * Builds the list of purchasable upgrades and shows it in a RecyclerView. The items list and the
 * adapter share one ArrayList, so code that edits the list must call notifyDataSetChanged for the
 * view to update. Each time the view is created, a background task downloads a text catalog of
 * product ids, asks BillingManager for each id's details, and turns the answers into UpgradeInfo
 * rows. On the UI thread those rows replace the list, followed by a header and a fixed set of
 * built-in upgrade products.
 */
package rils.apps.touchportal;

import app.billing.UpgradeInfo;

import app.billing.BillingManager;

import app.ui.UpgradesAdapter;

import state.AppState;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

public final class UpgradesFragment extends Fragment {

  /**
   * The list is raw, so anything can be added; in practice makeItem fills it with UpgradeInfo
   * objects.
   */
  public final ArrayList items = new ArrayList<>();
  public final UpgradesAdapter adapter = new UpgradesAdapter(items);

  /**
   * The price shown comes from BillingManager's cached SkuDetails for the id when one is cached,
   * otherwise from default_price_text; for example, an id not yet cached with a default of "" gets
   * an empty price. The other arguments pass straight into UpgradeInfo, with an empty string in
   * the eighth slot.
   */
  public static UpgradeInfo makeItem(
    final String _sku,
    final int _itemType,
    final String _name,
    final String _description,
    final String _longDescription,
    final Integer[] _drawables,
    final int _priority,
    final String default_price_text
  ) {
    final String _price_text;
    {
      final SkuDetails proDetails = BillingManager.skuDetailsCache.get(_sku);
      if (proDetails != null) {
        _price_text = proDetails.getPrice();
      } else {
        _price_text = default_price_text;
      }
      return new UpgradeInfo(
        _sku,
        _itemType,
        _name,
        _description,
        _longDescription,
        _priority,
        _price_text,
        "",
        _drawables
      );
    }
  }

  /**
   * Called to have the fragment instantiate its user interface view.
   * This is optional, and non-graphical fragments can return null (which
   * is the default implementation).  This will be called between
   * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.

   * <p>If you return a View from here, you will later be called in
   * {@link #onDestroyView} when the view is being released.
   *
   * @param inflater The LayoutInflater object that can be used to inflate
   *                 any views in the fragment,
   * @param container If non-null, this is the parent view that the fragment's
   *                  UI should be attached to.  The fragment should not add the view itself,
   *                  but this can be used to generate the LayoutParams of the view.
   * @param savedInstanceState If non-null, this fragment is being re-constructed
   *                           from a previous saved state as given here.

   * @return Return the View for the fragment's UI, or null.
   */
  @Override
  public final View onCreateView(
    final LayoutInflater inflater,
    final ViewGroup container,
    final Bundle savedInstanceState
  ) {
    // The adapter is attached only if the inflated root is itself a RecyclerView; otherwise the
    // list is still filled but nothing shows it.
    final View rv = inflater.inflate(R.layout.fragment_upgrades_list, container, false);
    // Set the adapter
    if (rv instanceof RecyclerView) {
      final Context context = rv.getContext();
      final RecyclerView recyclerView = (RecyclerView) rv;
      recyclerView.setLayoutManager(new LinearLayoutManager(context));
      recyclerView.setAdapter(adapter);
    }
    // A new download task starts on each call, so recreating the view fetches the catalog again.
    new UpgradesFragment.LoadUpgradesTask().execute(
        "https://www.inapp-catalog.example/updates/inapp/current_available_inapps.txt"
    );
    return rv;
  }

  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Runs on a background thread in doInBackground and on the UI thread in onPostExecute, where it
   * writes to the outer fragment's items and adapter.
   */
  public final class LoadUpgradesTask extends AsyncTask {

    @Override
    public final Object doInBackground(final Object[] urls) {
      // Every failure path returns this value instead of throwing to the caller.
      @SuppressWarnings("UnnecessaryLocalVariable") final Object EMPTY_RESULT = AppState.EMPTY;
      try {
        if (urls.length == 0) {
          return EMPTY_RESULT;
        }
        //noinspection UnnecessaryLocalVariable
        final String url = (String)urls[0];
        final URL catalogUrl = new URL(url);
        final java.net.URLConnection connection = catalogUrl.openConnection();
        final InputStream inputStream = connection.getInputStream();
        {

          // Each non-blank line of the response is read as one product id.
          final BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
          {
            final ArrayList sku_list = new ArrayList<>();
            try {
              String inputLine;
              while ((inputLine = br.readLine()) != null) {
                if (!StringsKt.isBlank(inputLine)) {
                  sku_list.add(inputLine);
                }
              }
            } catch (final Throwable throwable) {
              // Rethrowing inside the try lets the finally block close the reader with the
              // original throwable attached. If closing itself fails, the return inside finally
              // replaces the rethrown throwable with the empty result; otherwise an Exception
              // reaches the outer catch, which also returns the empty result.
              try {
                throw throwable;
              } finally {
                try {
                  CloseableKt.closeFinally(br, throwable);
                } catch (Exception ex) {
                  ex.printStackTrace();
                  return EMPTY_RESULT;
                }
              }
            }
            // On the normal path the reader, and with it the connection's input stream, is closed
            // before any billing queries are made.
            CloseableKt.closeFinally(br, null);

            final ArrayList products = new ArrayList<>();
            // Ids with no details from BillingManager are skipped, so the result can be shorter
            // than the catalog, or empty.
            for (final String sku: (ArrayList<String>) sku_list) {
              if (!StringsKt.isBlank(sku)) {
                final SkuDetails skuDetail = BillingManager.querySkuDetails(sku);
                if (skuDetail != null) {
                  final String _id = skuDetail.getSku();
                  final String skuDetailTitle = skuDetail.getTitle();
                  // The product title is trimmed of a fixed suffix and the description is
                  // flattened to one line before display.
                  final String _name = skuDetailTitle.replace("(Touch Portal)", "");
                  final String _description = skuDetail.getDescription().replace("\n", "");
                  final Integer[] _drawable = new Integer[0];
                  final String _price_text = skuDetail.getPrice();
                  // Downloaded products are built with item type 2, priority 4 and the billing
                  // price as the fallback; makeItem still prefers a cached price for the same id.
                  products.add(makeItem(_id, 2, _name, _description, "", _drawable, 4, _price_text));
                }
              }
            }
            return products;
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        return EMPTY_RESULT;
      }
    }
    /**
     * <p>Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.</p>
     *
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param result The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    @Override
    public final void onPostExecute(final Object result) {
      // The result is cast to a list without checking, so doInBackground must return a List of
      // UpgradeInfo or the empty result.
      @SuppressWarnings("unchecked") final List<UpgradeInfo> fetched = (List)result;
      // Clearing first means each finished task rebuilds the whole list rather than appending to
      // it.
      items.clear();
      // The first header appears only when at least one downloaded product exists, and it is
      // placed ahead of them.
      if (!fetched.isEmpty()) {
        final String title = getString(R.string.InApp_ValuePack_overview_title);
        final String longDescription = getString(R.string.InApp_ValuePack_overview_body);
        final UpgradeInfo headerInfo = makeItem(
          "header",
          3,
          title,
          longDescription,
          "",
          new Integer[]{R.drawable.promo_page_pro_upgrade},
          3,
          ""
        );
        items.add(headerInfo);
        items.addAll(fetched);
      }
      {
        // The second header and the six built-in products are added only while the fragment still
        // has a context. For example, with two downloaded products and a context the list holds
        // ten rows: header, two products, header, six products; with none downloaded it holds
        // seven.
        final Context context = getContext();
        if (context != null) {
          final String title = context.getString(R.string.Upgrades_overview_title);
          final String longDescription = context.getString(R.string.Upgrades_overview_body);
          final UpgradeInfo headerInfo = makeItem(
            "header",
            3,
            title,
            longDescription,
            "",
            new Integer[]{R.drawable.promo_page_pro_upgrade},
            3,
            ""
          );
          items.add(headerInfo);
          String _description;
          String _long_description;
          {
            _description = context.getString(R.string.product_fullversion_desc);
            _long_description = context.getString(R.string.product_fullversion_desc_long);
            // Built-in products use item type 1 and an empty default price, so their price is
            // shown only once BillingManager has cached details for that id.
            items.add(
              makeItem(
                "touchportal_full_version",
                1,
                "Pro Upgrade",
                _description,
                _long_description,
                new Integer[]{R.drawable.promo_page_pro_upgrade},
                1,
                ""));
          }
          {
            _description = context.getString(R.string.product_upgrade_multiple_devices_desc);
            _long_description = context.getString(R.string.product_upgrade_multiple_devices_extended_desc);
            items.add(
              makeItem(
                "tp_upgrade_multiple_devices",
                1,
                "Multiple Devices Upgrade",
                _description,
                _long_description,
                new Integer[]{R.drawable.promo_page_upgrade_multiple_devices, 1},
                3,
                ""
              )
            );
          }
          {
            _description = context.getString(R.string.product_graphics_upgrade_iconeditor_desc);
            _long_description = context.getString(R.string.product_graphics_upgrade_iconeditor_extended_desc);
            items.add(
              makeItem(
                "tp_graphics_upgrade_icon_editor",
                1,
                "Icon Editor Graphics Upgrade",
                _description,
                _long_description,
                new Integer[]{R.drawable.promo_page_icon_editor_gu, 1},
                2,
                ""
              )
            );
          }
          {
            _description = context.getString(R.string.product_graphics_upgrade_edge_desc);
            _long_description = context.getString(R.string.product_graphics_upgrade_edge_extended_desc);
            items.add(
              makeItem(
                "tp_graphics_upgrade_edge",
                1,
                "Edges Graphics Upgrade",
                _description,
                _long_description,
                new Integer[]{R.drawable.promo_page_edge_gu, 1},
                2,
                ""
              )
            );
          }
          {
            _description = context.getString(R.string.product_rgb_desc);
            items.add(
              makeItem(
                "tp_graphics_upgrade_rgb",
                1,
                "RGB Graphics Upgrade",
                _description,
                "",
                new Integer[]{R.drawable.promo_page_rgb_gu, 1},
                2,
                ""
              )
            );
          }
          {
            _description = context.getString(R.string.product_retro_lc_short_desc);
            _long_description = context.getString(R.string.product_retro_lc_extended_desc);
            items.add(
              makeItem(
                "tp_graphics_upgrade_retro_scifi",
                1,
                "Retro Sci-Fi Graphics Upgrade",
                _description,
                _long_description,
                new Integer[]{R.drawable.promo_page_retro_scifi_gu},
                2,
                ""
              )
            );
          }
        }
      }
      // Called even when nothing was added, so a failed load also shows as an empty or shortened
      // list.
      adapter.notifyDataSetChanged();
    }

  }
}
