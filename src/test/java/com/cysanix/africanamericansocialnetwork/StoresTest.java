/*
 * Robolectric tests for the stores screens, run against the backend database. They cover the
 * stores list and its search, store and product details with follow, like, share, the seller chat
 * and the PayPal link, and creating and managing stores and products. They also cover payment
 * emails, the forms' validation and Login for signed-out users. signIn builds a fresh MainActivity
 * in main for each test. openStores, menu and text drive that activity, row finds a list row by
 * title, and count and scalar read the database.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static com.cysanix.africanamericansocialnetwork.TestDb.scalar;
import static com.cysanix.africanamericansocialnetwork.TestDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.model.MyProducts;
import com.cysanix.africanamericansocialnetwork.model.MyStores;
import com.cysanix.africanamericansocialnetwork.model.PaySetupEmail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(BackendTestRunner.class)
public class StoresTest {
	/**
	 * Rebuilt by signIn before each test. menu, openStores and text(Activity, ...) work on it.
	 */
	private MainActivity main;

	@Before
	public void signIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "true").putString("User_ID", "1").commit();
		// Both preferences are committed before the activity is built, so it starts signed in.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void openStores() {
		// The drawer index is looked up by title, so the test does not depend on where "Stores"
		// sits in the menu.
		main.displayView(Arrays.asList(MainActivity.navMenuTitles).indexOf("Stores"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void menu(int id) {
		// A RoboMenuItem carries only the ID. The assertion requires the activity to report the
		// item as handled, and idling then runs the fragment or activity change it posted.
		assertTrue(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the whole decor view, so a view inside any fragment in the activity can be found.
	 */
	private String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The position of the row whose toString-like title is given, by the items' getTitle. */
	private static int row(Adapter adapter, String title) {
		// Items must be MyStores or MyProducts, since anything else fails the cast. -1 means no
		// row has that title.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			String t = o instanceof MyStores ? ((MyStores) o).getTitle() : ((MyProducts) o).getTitle();
			if (title.equals(t)) return i;
		}
		return -1;
	}

	private static int count(String sql, Object... args) throws Exception {
		return ((Number) scalar(sql, args)).intValue();
	}

	@Test
	public void storesListSearchAStoresDetailsWithFollowLikeShareAndAProductsDetails() throws Exception {
		// The follow row is deleted first, so the store's button starts as "Follow" and the click
		// adds exactly one row.
		update("DELETE FROM STORE_FOLLOWS WHERE STORE_ID = 1 AND USER_ID = 1");
		openStores();
		main.findViewById(R.id.profile_btn_follow).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.list);
		// The stores ListView has header views, so its items are read from the adapter that
		// HeaderViewListAdapter wraps.
		Adapter stores = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertTrue(row(stores, "Sweet Auburn Naturals") >= 0);
		assertTrue(row(stores, "Bronzeville Book Nook") >= 0);

		Menu menu = new RoboMenu(main);
		// Creating the options menu on a RoboMenu gives the test the SearchView. With submit
		// false, setQuery filters as text is typed, and the list narrows to the single matching
		// store.
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
		search.setQuery("rare", false);
		waitFor(() -> stores.getCount() == 1);
		assertEquals("Bronzeville Book Nook", ((MyStores) stores.getItem(0)).getTitle());
		// An empty query restores the full list, and more than one store must be shown again.
		search.setQuery("", false);
		waitFor(() -> stores.getCount() > 1);

		// The wrapped adapter builds the row with its click listener, which opens the store's
		// details in main.
		stores.getView(row(stores, "Sweet Auburn Naturals"), null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Sweet Auburn Naturals", main.getActionBar().getTitle());
		assertEquals("Hair and skin care made by hand", text(main, R.id.store_tagline));
		assertEquals("2 Items", text(main, R.id.store_product_count));
		waitFor(() -> text(main, R.id.store_details_follow).equals("Follow"));

		main.findViewById(R.id.store_details_follow).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Right after the click, the database must hold exactly one follow row. The label changes
		// only later, when the next fetch answers.
		assertEquals(1, count("SELECT COUNT(*) FROM STORE_FOLLOWS WHERE STORE_ID = 1 AND USER_ID = 1"));
		waitFor(() -> text(main, R.id.store_details_follow).equals("Following"));

		int likes = (Integer) scalar("SELECT LIKES FROM STORES WHERE STORE_ID = 1");
		main.findViewById(R.id.store_btn_foot_heart).performClick();
		// The heart shows the new count at once as a plain number, for example 4 likes become "5".
		// The database update is polled afterward.
		assertEquals("" + (likes + 1), text(main, R.id.store_btn_foot_heart));
		waitFor(() -> {
			try {
				return (Integer) scalar("SELECT LIKES FROM STORES WHERE STORE_ID = 1") == likes + 1;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		main.findViewById(R.id.store_btn_foot_share).performClick();
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared link holds the store ID and the name with spaces turned into hyphens: store
		// 1, "Sweet Auburn Naturals", gives "/store/1/Sweet-Auburn-Naturals".
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/store/1/Sweet-Auburn-Naturals"));

		GridView grid = (GridView) main.findViewById(R.id.product_grid_view);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		int shea = row(grid.getAdapter(), "Whipped Shea Butter");
		// performItemClick is given the view built for that position and the same value as its
		// position and ID, so the product's details open.
		grid.performItemClick(grid.getAdapter().getView(shea, null, grid), shea, shea);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Whipped Shea Butter", main.getActionBar().getTitle());
		assertEquals("$19.99", text(main, R.id.product_price_large));
		assertEquals("Maya Brooks", text(main, R.id.store_profile_name));

		int productLikes = (Integer) scalar("SELECT LIKES FROM STORE_PRODUCTS WHERE PRODUCT_ID = 1");
		main.findViewById(R.id.product_btn_foot_heart).performClick();
		waitFor(() -> {
			try {
				return (Integer) scalar("SELECT LIKES FROM STORE_PRODUCTS WHERE PRODUCT_ID = 1") == productLikes + 1;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		main.findViewById(R.id.product_btn_foot_share).performClick();
		Intent shareProduct = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The product link adds "/item/" with the product ID and the name in hyphens to the store
		// path.
		assertTrue(shareProduct.getStringExtra(Intent.EXTRA_TEXT).contains("/store/1/item/1/Whipped-Shea-Butter"));

		main.findViewById(R.id.product_ask).performClick();
		Intent ask = shadowOf(main).getNextStartedActivity();
		assertEquals(Chat.class.getName(), ask.getComponent().getClassName());
		// Asking about a product opens Chat with the seller's ID, "2", as ReceiverID.
		assertEquals("2", ask.getStringExtra("ReceiverID"));

		main.findViewById(R.id.product_buy).performClick();
		// Buy opens the PayPal link. The business email is the seller's, the amount is the price
		// without "$", and the item name is the product title.
		Uri paypal = shadowOf(main).getNextStartedActivity().getData();
		assertEquals("www.paypal.com", paypal.getHost());
		assertEquals("maya.shop@example.com", paypal.getQueryParameter("business"));
		assertEquals("19.99", paypal.getQueryParameter("amount"));
		assertEquals("Whipped Shea Butter", paypal.getQueryParameter("item_name"));
	}

	@Test
	public void theProductsGridOpensAProductsDetails() {
		openStores();
		main.findViewById(R.id.profile_btn_follow).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		menu(R.id.action_grid_view);
		GridView grid = (GridView) main.findViewById(R.id.product_grid_view);
		waitFor(() -> row(grid.getAdapter(), "Signed Poetry First Edition") >= 0);
		int book = row(grid.getAdapter(), "Signed Poetry First Edition");
		// The click is on the thumbnail inside the grid cell, not on the grid item, and it still
		// opens the product's details.
		grid.getAdapter().getView(book, null, grid).findViewById(R.id.thumbnail).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Signed Poetry First Edition", text(main, R.id.product_title));
		assertEquals("Used", text(main, R.id.product_condition));
		assertEquals("Andre Coleman", text(main, R.id.store_profile_name));
	}

	@Test
	public void myStoresCreateEditAddEditAndDeleteAProductDeleteTheStoreAndSetUpPayment() throws Exception {
		openStores();
		menu(R.id.store_create_new);
		PostStore post = Robolectric.buildActivity(PostStore.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) post.findViewById(R.id.txt_title)).setText("Jordan Test Kicks");
		((EditText) post.findViewById(R.id.txt_tagline)).setText("Fresh pairs");
		((EditText) post.findViewById(R.id.txt_description)).setText("Sneakers for every day.");
		((EditText) post.findViewById(R.id.txt_paypal)).setText("kicks@example.com");
		post.findViewById(R.id.btn_camera).performClick();
		// A temp file holding only the four PNG signature bytes is returned as the picked photo,
		// and the store must still end up with a PHOTOLINK under /uploads/.
		File png = File.createTempFile("store", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		}
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
		post.findViewById(R.id.btn_submit).performClick();
		// Submitting finishes the form only after the backend answers, so the test waits for
		// finishing before it reads the new store row.
		waitFor(post::isFinishing);
		int store = (Integer) scalar("SELECT STORE_ID FROM STORES WHERE NAME = 'Jordan Test Kicks' AND USER_ID = 1");
		assertTrue(((String) scalar("SELECT PHOTOLINK FROM STORES WHERE STORE_ID = ?", store)).contains("/uploads/"));

		menu(R.id.store_manage);
		StoreManage manage = Robolectric.buildActivity(StoreManage.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) manage.findViewById(R.id.list);
		// The manage list has no header, so row positions match adapter positions.
		int pos = row(list.getAdapter(), "Jordan Test Kicks");
		View storeRow = list.getAdapter().getView(pos, null, list);
		assertEquals("Fresh pairs", text(storeRow, R.id.store_tagline));

		storeRow.findViewById(R.id.thumbnail_store).performClick();
		// The thumbnail starts a MainActivity whose intent opens the store's details, and idling
		// lets that screen fill in.
		MainActivity details = Robolectric.buildActivity(MainActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Jordan Test Kicks", text(details, R.id.store_title));

		storeRow.findViewById(R.id.btn_edit_store).performClick();
		EditStore edit = Robolectric.buildActivity(EditStore.class, shadowOf(manage).getNextStartedActivity()).setup().get();
		assertEquals("Sneakers for every day.", ((EditText) edit.findViewById(R.id.txt_description)).getText().toString());
		((EditText) edit.findViewById(R.id.txt_tagline)).setText("Fresh pairs weekly");
		edit.findViewById(R.id.btn_submit).performClick();
		waitFor(edit::isFinishing);
		assertEquals("Fresh pairs weekly", scalar("SELECT TAGLINE FROM STORES WHERE STORE_ID = ?", store));

		storeRow.findViewById(R.id.btn_add_item_store).performClick();
		PostProduct add = Robolectric.buildActivity(PostProduct.class, shadowOf(manage).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.txt_title)).setText("High Tops");
		((EditText) add.findViewById(R.id.txt_description)).setText("White leather high tops.");
		((EditText) add.findViewById(R.id.txt_price)).setText("80");
		((EditText) add.findViewById(R.id.txt_quantity)).setText("3");
		add.findViewById(R.id.btn_submit).performClick();
		waitFor(add::isFinishing);
		int product = (Integer) scalar("SELECT PRODUCT_ID FROM STORE_PRODUCTS WHERE STORE_ID = ? AND NAME = 'High Tops'", store);
		// A second MainActivity, shop, takes views of the new store and product before they are
		// deleted. Clicking those views later checks that a stale row still opens a details
		// fragment.
		MainActivity shop = Robolectric.buildActivity(MainActivity.class).setup().get();
		shop.displayView(Arrays.asList(MainActivity.navMenuTitles).indexOf("Stores"));
		shadowOf(Looper.getMainLooper()).idle();
		shop.findViewById(R.id.profile_btn_follow).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView shopList = (ListView) shop.findViewById(R.id.list);
		Adapter shopStores = ((HeaderViewListAdapter) shopList.getAdapter()).getWrappedAdapter();
		waitFor(() -> row(shopStores, "Jordan Test Kicks") >= 0);
		View removedStore = shopStores.getView(row(shopStores, "Jordan Test Kicks"), null, shopList);
		assertTrue(shop.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_grid_view)));
		shadowOf(Looper.getMainLooper()).idle();
		GridView shopGrid = (GridView) shop.findViewById(R.id.product_grid_view);
		waitFor(() -> row(shopGrid.getAdapter(), "High Tops") >= 0);
		View removedProduct = shopGrid.getAdapter().getView(row(shopGrid.getAdapter(), "High Tops"), null, shopGrid)
				.findViewById(R.id.thumbnail);

		storeRow.findViewById(R.id.btn_manage_items_store).performClick();
		ProductManage items = Robolectric.buildActivity(ProductManage.class, shadowOf(manage).getNextStartedActivity()).setup().get();
		ListView productList = (ListView) items.findViewById(R.id.list);
		// The new store has exactly one product, High Tops, and its quantity of 3 shows as "3
		// available".
		assertEquals(1, productList.getAdapter().getCount());
		View productRow = productList.getAdapter().getView(0, null, productList);
		assertEquals("3 available", text(productRow, R.id.store_product_count));
		productRow.findViewById(R.id.btn_edit_product).performClick();
		EditProduct editProduct = Robolectric.buildActivity(EditProduct.class, shadowOf(items).getNextStartedActivity()).setup().get();
		assertEquals("High Tops", ((EditText) editProduct.findViewById(R.id.txt_title)).getText().toString());
		((EditText) editProduct.findViewById(R.id.txt_price)).setText("75.50");
		editProduct.findViewById(R.id.btn_submit).performClick();
		waitFor(editProduct::isFinishing);
		// "75.50" is stored as the number 75.5 and compared with a tolerance of 0.001.
		assertEquals(75.5, ((Number) scalar("SELECT PRICE FROM STORE_PRODUCTS WHERE PRODUCT_ID = ?", product)).doubleValue(), 0.001);

		productRow.findViewById(R.id.btn_delete_product).performClick();
		// Delete finishes ProductManage right away, while the row leaves the database only later,
		// so the test polls until the query returns null.
		assertTrue(items.isFinishing());
		waitFor(() -> {
			try {
				return scalar("SELECT 1 FROM STORE_PRODUCTS WHERE PRODUCT_ID = ?", product) == null;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The product is already deleted, yet clicking its saved thumbnail still puts a
		// StoreProductDetailsFragment in the frame.
		removedProduct.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shop.getFragmentManager().findFragmentById(R.id.frame_container) instanceof StoreProductDetailsFragment);

		// The store is deleted from the manage row taken earlier. The test polls until the STORES
		// row is gone.
		storeRow.findViewById(R.id.btn_delete_store).performClick();
		waitFor(() -> {
			try {
				return scalar("SELECT 1 FROM STORES WHERE STORE_ID = ?", store) == null;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		removedStore.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shop.getFragmentManager().findFragmentById(R.id.frame_container) instanceof StoreDetailsFragment);

		menu(R.id.store_settings);
		StorePaymentSetup setup = Robolectric.buildActivity(StorePaymentSetup.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView emails = (ListView) setup.findViewById(R.id.list);
		waitFor(() -> emails.getAdapter().getCount() > 0);
		int before = emails.getAdapter().getCount();
		((EditText) setup.findViewById(R.id.payform)).setText("jordan.store@my-shop.example.com");
		setup.findViewById(R.id.btn_paypal_Add).performClick();
		waitFor(() -> emails.getAdapter().getCount() == before + 1);
		assertEquals("jordan.store@my-shop.example.com", ((PaySetupEmail) emails.getAdapter().getItem(before)).getEmail());
	}

	@Test
	public void buyNowRefusesTheDemoStoreAndSellersWithoutPaypalAndTheFormsRefuseMissingFields() {
		// The first argument is an ID, "4", with the title. Buy shows the demo-only alert and
		// starts no activity.
		main.callStoreProductDetails("4", "Sample Sneakers");
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.product_buy).performClick();
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Items from this store are for demo purposes only. \n\nPlease check another store!",
				shadowOf(alert).getMessage().toString());
		assertNull(shadowOf(main).getNextStartedActivity());

		// For this product, buy shows a contact-the-merchant alert and opens no PayPal link.
		main.callStoreProductDetails("3", "Signed Poetry First Edition");
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.product_buy).performClick();
		assertEquals("Please contact merchant about payment!",
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		assertNull(shadowOf(main).getNextStartedActivity());

		PostStore post = Robolectric.buildActivity(PostStore.class).setup().get();
		((EditText) post.findViewById(R.id.txt_title)).setText("Ab");
		post.findViewById(R.id.btn_submit).performClick();
		assertEquals("You must enter a store name!", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		// The extras supply the store and user, and with no price entered the form asks for a
		// price or zero.
		PostProduct add = Robolectric.buildActivity(PostProduct.class,
				new Intent().putExtra("StoreID", "4").putExtra("UserID", "1")).setup().get();
		((EditText) add.findViewById(R.id.txt_title)).setText("Card Holder");
		((EditText) add.findViewById(R.id.txt_description)).setText("Slim card holder.");
		add.findViewById(R.id.btn_submit).performClick();
		assertEquals("Enter a price or zero if free!", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		// Neither form is finished after being refused, so the user can correct it.
		assertTrue(!post.isFinishing() && !add.isFinishing());
	}

	@Test
	public void signedOutTheStoreMenuOpensLogin() {
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "false").commit();
		openStores();
		// All three store menu items are tried, and each must start Login.
		for (int id : new int[] {R.id.store_create_new, R.id.store_manage, R.id.store_settings}) {
			menu(id);
			assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
