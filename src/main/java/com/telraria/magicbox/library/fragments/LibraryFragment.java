/*
 * Shows the user's library as a list built from a shared dictionary of BookData that mirrors the
 * products database. onCreateView wires the controls, shows the stored products and requests the
 * catalogue. Each catalogue product is stored, then the user's resources are requested when the
 * tenant shows them. catalogueSaved then deletes unlisted products, reloads the dictionary and
 * asks which downloaded books have new content. Folder, sort and filter changes all go through
 * refreshAdapter, which rebuilds the rows from the dictionary held in AppConstants with the
 * download and extraction sets.
 */
package com.telraria.magicbox.library.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.MyResourcesCatalogueResponse;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.authentication.model.StatusResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.filters.model.FilterResponse;
import com.telraria.magicbox.library.model.ProductRequest;
import com.telraria.magicbox.products.managers.ProductManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The library: the catalogue's products (WS 9) and the user's own resources (WS 27), kept in the
 * products database, with covers (WS 10), sort and filters (WS 11), and the books whose content
 * changed marked for update (WS 13). A book's row opens its details screen; other products open
 * through the ProductManager.
 */
public class LibraryFragment extends Fragment implements WebServiceListener {

    /** The products that open on the web or as a folder, not in the reader. */
    private static final List<String> WEB_PRODUCTS = Arrays.asList("LTI_TOOL", "link", "folder", "PSS", "PSSX", "EXT_RESOURCE");

    /**
     * Replaced on every onCreateView with a manager bound to this fragment and the current
     * databases; being static, a later instance overwrites it.
     */
    public static ProductManager prodAccess;

    /**
     * The rows of the list in display order; ProductAdapter reads it by position and only
     * refreshAdapter rebuilds it.
     */
    private final ArrayList<BookData> shownProducts = new ArrayList<>();
    /**
     * Product IDs seen in the current catalogue and resources answers; catalogueSaved keeps only
     * these in the database. As a set, a product listed in both answers counts once.
     */
    private final LinkedHashSet<String> catalogueIds = new LinkedHashSet<>();
    /**
     * Null until the filter answer arrives; showFilterChoices iterates it.
     */
    private ArrayList<FilterResponse.Filter> filters;
    /**
     * A null folderId means the top level; a null filterName means no filter, and then filterValue
     * is not read.
     */
    private String folderId, filterName, filterValue;
    /**
     * Null means product order, the comparator refreshAdapter falls back to.
     */
    private Comparator<BookData> sortOrder;

    private ProductAdapter adapter;
    private TextView folderTextView;
    private Button filterButton;
    private EditText accessCodeEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        // The details screen reaches the library through this static field, so it calls the most
        // recently created instance.
        ProductDescriptionActivity.libraryFragment = this;
        // The database helper is set before the ProductManager is built and before loadProducts
        // reads from it.
        DBConstants.dbHelper = SqliteHandler.getInstance(getActivity());
        prodAccess = new ProductManager(this, DBConstants.dbHelper, AppUtil.getAppUtilInstance(getActivity()),
                ReadOfflineDatabaseHandler.getInstance(getActivity()));

        folderTextView = (TextView) view.findViewById(R.id.textView_folder);
        Button sortButton = (Button) view.findViewById(R.id.button_sort);
        filterButton = (Button) view.findViewById(R.id.button_filter);
        accessCodeEditText = (EditText) view.findViewById(R.id.editText_access_code);
        ListView listView = (ListView) view.findViewById(R.id.listView_products);
        adapter = new ProductAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The position indexes shownProducts, which matches because the adapter's rows are
                // that list in the same order.
                openProduct(shownProducts.get(position));
            }
        });
        folderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the folder label returns to the top level, where the label is hidden.
                openFolder(null, null);
            }
        });
        view.findViewById(R.id.button_activate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductRequest request = new ProductRequest();
                // The typed code is only trimmed; an empty code is still sent, and the server's
                // answer is shown either way.
                request.object.accessCode = accessCodeEditText.getText().toString().trim();
                WebManager.getService(StaticWebConstants.WS_CODE_ACTIVATE_PRODUCT, LibraryFragment.this).getData(request);
            }
        });
        TenantSettingsManager settings = TenantSettingsManager.getInstance();
        // The sort button shows when at least one sort order is allowed; showSortChoices offers
        // exactly the allowed ones.
        sortButton.setVisibility(settings.isTitleSortVisible() || settings.isRecentSortVisible() || settings.isLexileSortVisible()
                || settings.isProductOrderSortVisible() ? View.VISIBLE : View.GONE);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortChoices();
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterChoices();
            }
        });

        // Stored products show at once from the database, before the catalogue answer arrives.
        loadProducts();
        // Starts the chain catalogue, then resources if shown, then catalogueSaved, then the
        // update check.
        WebManager.getService(StaticWebConstants.WS_CODE_PRODUCT_CATALOGUE, this).getData(new ProductRequest());
        // When the tenant hides filters, filters stays null and the button keeps the visibility
        // the layout gives it.
        if (settings.isFiltersVisible()) {
            WebManager.getService(StaticWebConstants.WS_CODE_GET_FILTER, this).getData(PersistenceManager.getLoginDetails("token"));
        }
        return view;
    }

    /** Books open their details screen; the other products open through the ProductManager. Rows being extracted do nothing. */
    private void openProduct(BookData book) {
        // IDs in bookIDGridItemDisable are being extracted, so a tap on them is ignored.
        if (AppConstants.bookIDGridItemDisable.contains(book.bookID)) {
            return;
        }
        // The type strings here match WEB_PRODUCTS; any other type is treated as a book and opens
        // its details screen.
        if (book.bookType.equals("LTI_TOOL")) {
            prodAccess.onLTIClick(book.bookID);
        } else if (book.bookType.equals("link")) {
            prodAccess.onLinkClick(book.bookName, book.zipDownloadPath);
        } else if (book.bookType.equals("folder")) {
            prodAccess.onFolderClick(book.bookName, book.bookID);
        } else if (book.bookType.equals("PSS") || book.bookType.equals("PSSX")) {
            prodAccess.onPssPssxClick(book.bookID);
        } else if (book.bookType.equals("EXT_RESOURCE")) {
            prodAccess.productAccessedFor(book, -1);
        } else {
            // The details screen gets the book's ID under "position" and its progress as a string
            // under "text"; a progress of 42 is sent as "42".
            Intent intent = new Intent(getActivity(), ProductDescriptionActivity.class);
            intent.putExtra("position", book.bookID);
            intent.putExtra("text", "" + book.progress);
            startActivity(intent);
        }
    }

    /** Shows the products in a folder, or the library's top level when folderId is null. */
    public void openFolder(String folderId, String name) {
        this.folderId = folderId;
        folderTextView.setText(name);
        // The label shows the folder's name and is hidden at the top level; the current sort and
        // filter stay in force for the rebuild.
        folderTextView.setVisibility(folderId == null ? View.GONE : View.VISIBLE);
        refreshAdapter();
    }

    /**
     * Reads the products from the database into the library's shared dictionary. A book being
     * downloaded or extracted keeps the object that the download works on.
     */
    private void loadProducts() {
        // A fresh map is filled first and then swapped into the shared dictionary, so products
        // gone from the database drop out of it.
        HashMap<String, BookData> books = new HashMap<>();
        for (BookData book : DBConstants.dbHelper.getAllBooks()) {
            BookData inWork = AppConstants.bookDataDictionary.get(book.bookID);
            boolean busy = AppConstants.productDownloads.contains(book.bookID) || AppConstants.bookIDGridItemDisable.contains(book.bookID);
            // A busy book that already has a dictionary entry keeps that entry, since the download
            // or extraction works on that object and a database copy would not see its changes.
            // Example: book A downloading keeps its entry; idle book B gets its database row.
            books.put(book.bookID, busy && inWork != null ? inWork : book);
        }
        // The shared dictionary is cleared and refilled in place, so code holding a reference to
        // it sees the new contents.
        AppConstants.bookDataDictionary.clear();
        AppConstants.bookDataDictionary.putAll(books);
        refreshAdapter();
    }

    public void refreshAdapter() {
        shownProducts.clear();
        for (BookData book : AppConstants.bookDataDictionary.values()) {
            // A product belongs to the current level when its parent equals folderId, or has no
            // parent at the top level. Example: with folderId "F1", a book with parent "F1" shows
            // and one with parent null does not.
            boolean inFolder = folderId == null ? book.parent == null : folderId.equals(book.parent);
            if (inFolder && (filterName == null || hasFilter(book))) {
                shownProducts.add(book);
            }
        }
        // Without a chosen order, rows sort by ascending productOrder; productOrder 3 against 1
        // gives 2, so the second sorts first.
        Collections.sort(shownProducts, sortOrder != null ? sortOrder : new Comparator<BookData>() {
            @Override
            public int compare(BookData first, BookData second) {
                return first.productOrder - second.productOrder;
            }
        });
        // Needed because the adapter reads shownProducts directly and keeps no copy.
        adapter.notifyDataSetChanged();
    }

    private boolean hasFilter(BookData book) {
        // A book with no filter list never matches an active filter; a match needs both the
        // entry's name and its range to equal the chosen name and value.
        if (book.filterArray != null) {
            for (ProductCatalogueResponse.FilterList filter : book.filterArray) {
                if (filterName.equals(filter.name) && filterValue.equals(filter.range)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Removes the books' content from the device and empties the selection; they stay in the library as not downloaded. */
    public void archiveSelectedBooks(LinkedHashSet<String> bookIDs, boolean refresh) {
        for (String bookID : bookIDs) {
            BookData book = AppConstants.bookDataDictionary.get(bookID);
            // IDs missing from the dictionary are skipped.
            if (book != null) {
                prodAccess.archive(book);
            }
        }
        // The caller's set is emptied in place, so the caller sees no selection afterwards; with
        // refresh false the list is not rebuilt here.
        bookIDs.clear();
        if (refresh) {
            refreshAdapter();
        }
    }

    private void showSortChoices() {
        TenantSettingsManager settings = TenantSettingsManager.getInstance();
        final ArrayList<String> labels = new ArrayList<>();
        // labels and orders are filled in step, so a tapped index picks the comparator at the same
        // index.
        final ArrayList<Comparator<BookData>> orders = new ArrayList<>();
        if (settings.isTitleSortVisible()) {
            labels.add(getString(R.string.text_sort_title));
            orders.add(new Comparator<BookData>() {
                @Override
                public int compare(BookData first, BookData second) {
                    return first.bookName.compareToIgnoreCase(second.bookName);
                }
            });
        }
        if (settings.isRecentSortVisible()) {
            labels.add(getString(R.string.text_sort_recent));
            orders.add(new Comparator<BookData>() {
                @Override
                public int compare(BookData first, BookData second) {
                    // A book with no lastModified counts as time 0 and sorts last; swapping the
                    // arguments puts newer times first.
                    long firstTime = first.lastModified == null ? 0 : first.lastModified.getTime();
                    long secondTime = second.lastModified == null ? 0 : second.lastModified.getTime();
                    return Long.compare(secondTime, firstTime);
                }
            });
        }
        if (settings.isLexileSortVisible()) {
            labels.add(getString(R.string.text_sort_reading_level));
            orders.add(new Comparator<BookData>() {
                @Override
                public int compare(BookData first, BookData second) {
                    // Reading levels compare as text, with null as "null", so "1000" sorts before
                    // "900".
                    return String.valueOf(first.readingLevel).compareTo(String.valueOf(second.readingLevel));
                }
            });
        }
        if (settings.isProductOrderSortVisible()) {
            labels.add(getString(R.string.text_sort_product_order));
            // Product order stores null, which refreshAdapter treats as the productOrder
            // comparator.
            orders.add(null);
        }
        new AlertDialog.Builder(getActivity()).setTitle(R.string.text_sort)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen order stays until another is picked and is reused on every
                        // rebuild, including after folder changes.
                        sortOrder = orders.get(which);
                        refreshAdapter();
                    }
                }).show();
    }

    private void showFilterChoices() {
        final ArrayList<String[]> choices = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        labels.add(getString(R.string.text_filter_all));
        // Choice 0 is "all" with a null name, which turns filtering off in refreshAdapter.
        choices.add(new String[]{null, null});
        // Each value of each filter is its own choice labelled "name: value"; a filter Grade with
        // values 1 and 2 gives "Grade: 1" and "Grade: 2" after "all".
        for (FilterResponse.Filter filter : filters) {
            for (String value : filter.values) {
                labels.add(filter.name + ": " + value);
                choices.add(new String[]{filter.name, value});
            }
        }
        new AlertDialog.Builder(getActivity()).setTitle(R.string.text_filter)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        filterName = choices.get(which)[0];
                        filterValue = choices.get(which)[1];
                        refreshAdapter();
                    }
                }).show();
    }

    /* The server's answers. */

    @Override
    public void onServiceSuccess(MasterResponse response, int taskCode) {
        // Answers that arrive after the fragment left its activity are dropped.
        if (getActivity() == null) {
            return;
        }
        switch (taskCode) {
            case StaticWebConstants.WS_CODE_PRODUCT_CATALOGUE:
                // Each catalogue answer starts a new set of seen IDs; the resources answer adds to
                // the same set before catalogueSaved uses it.
                catalogueIds.clear();
                ArrayList<String> assignedIds = new ArrayList<>();
                for (ProductCatalogueResponse.InnerObjects product : ((ProductCatalogueResponse) response).productDetail) {
                    saveProduct(product);
                    assignedIds.add(product.productId);
                }
                // Only catalogue IDs are stored as assigned; the user's own resources are not
                // added.
                PersistenceManager.setAssignedBookIds(assignedIds);
                // The resources request waits for the stored catalogue, so catalogueSaved runs
                // once, after both answers.
                if (TenantSettingsManager.getInstance().isMyResourcesVisible()) {
                    WebManager.getService(StaticWebConstants.WS_CODE_MY_RESOURCES, this).getData(new ProductRequest());
                } else {
                    catalogueSaved();
                }
                break;
            case StaticWebConstants.WS_CODE_MY_RESOURCES:
                MyResourcesCatalogueResponse.InnerObjects resources = ((MyResourcesCatalogueResponse) response).innerObjects;
                if (resources != null && resources.products != null) {
                    // The two responses have the same field layout.
                    Gson gson = new Gson();
                    for (MyResourcesCatalogueResponse.Products product : resources.products) {
                        // Gson maps by JSON name, so each resource field reaches the catalogue
                        // field of the same name and saveProduct can store it.
                        saveProduct(gson.fromJson(gson.toJson(product), ProductCatalogueResponse.InnerObjects.class));
                    }
                }
                catalogueSaved();
                break;
            case StaticWebConstants.WS_CODE_PRODUCT_UPDATE_CATALOGUE:
                for (ProductCatalogueResponse.InnerObjects product : ((ProductCatalogueResponse) response).productDetail) {
                    BookData book = AppConstants.bookDataDictionary.get(product.productId);
                    // Only products with local content get the server's version, stored as
                    // newContentVersion so contentVersion keeps what is on the device; rows show
                    // the update mark when ProductManager.isUpdateAvailable says so.
                    if (book != null && book.productLocalPath != null) {
                        book.newContentVersion = product.contentVersion;
                        book.forceUpdate = String.valueOf(product.forceUpdate);
                        DBConstants.dbHelper.updateProduct(book, false);
                    }
                }
                refreshAdapter();
                break;
            case StaticWebConstants.WS_CODE_PRODUCT_THUMBNAIL_DOWNLOAD:
                // A cover file arrived; the rebuild makes getView read it by its path.
                refreshAdapter();
                break;
            case StaticWebConstants.WS_CODE_GET_FILTER:
                filters = ((FilterResponse) response).filters;
                // The filter button shows only for a non-empty list; an empty or missing list
                // hides it.
                filterButton.setVisibility(filters != null && !filters.isEmpty() ? View.VISIBLE : View.GONE);
                break;
            case StaticWebConstants.WS_CODE_ACTIVATE_PRODUCT:
                StatusResponse.InnerObjects status = ((StatusResponse) response).innerObjects;
                // On code 200 the field is cleared and the catalogue requested again to bring in
                // the new product; the server's message is shown in every case.
                if (status.code == 200) {
                    accessCodeEditText.setText("");
                    WebManager.getService(StaticWebConstants.WS_CODE_PRODUCT_CATALOGUE, this).getData(new ProductRequest());
                }
                UIUtil.showAlertDialog(getActivity(), -1, getString(R.string.app_name), status.message,
                        null, null, null, null, null, getString(R.string.text_ok), false);
                break;
        }
    }

    /**
     * Stores a product of the catalogue. What the device holds of it stays: the progress, and for
     * content on the device its path and versions (a new version is found by WS 13). Products
     * that open on the web count as on the device, at the address they open.
     */
    private void saveProduct(ProductCatalogueResponse.InnerObjects product) {
        // The ID is recorded first, so catalogueSaved keeps this product in the database.
        catalogueIds.add(product.productId);
        BookData book = new BookData();
        book.bookID = product.productId;
        book.bookName = product.title;
        book.bookType = product.productType;
        book.authorName = product.author;
        book.description = product.description;
        // The parent arrives as a JSON object read as a Map and only its parentId is used; any
        // other form means the top level.
        book.parent = product.parent instanceof Map ? (String) ((Map<?, ?>) product.parent).get("parentId") : null;
        book.folder = String.valueOf(product.folder);
        book.launchToolId = product.launchToolId;
        book.launchToolType = product.launchToolType;
        book.zipDownloadPath = product.downloadPath;
        book.gridThumbnailPath = product.thumbnailImage;
        book.ThumbnailVersion = product.thumbnailVersion;
        book.readingLevel = product.readingLevel;
        book.productOrder = product.productOrder;
        book.isAvlToTeachers = product.isAvlToTeachers ? 1 : 0;
        book.readerThemeId = product.readerThemeId;
        book.readerThemeNewVersion = product.readerThemeVersion;
        book.filterArray = product.filterList;
        book.contentVersion = product.contentVersion;
        book.forceUpdate = String.valueOf(product.forceUpdate);
        book.contentAesKey = product.contentAesKey;
        // Every product starts as not extracted; only a stored copy with local content overrides
        // this.
        book.setProductExtracted("FALSE");
        BookData stored = DBConstants.dbHelper.getBookData(book.bookID);
        if (WEB_PRODUCTS.contains(book.bookType)) {
            // Web products keep their address as local path and so count as on the device; a
            // missing address becomes an empty, non-null path. Their stored progress and dates are
            // not carried over.
            book.productLocalPath = book.zipDownloadPath != null ? book.zipDownloadPath : "";
        } else if (stored != null) {
            // Progress, last opened time and theme version come from the stored row; path,
            // extracted state and versions come only when content is on the device, so the
            // catalogue's contentVersion does not replace the downloaded one.
            book.progress = stored.progress;
            book.lastModified = stored.lastModified;
            book.readerThemeVersion = stored.readerThemeVersion;
            if (stored.productLocalPath != null) {
                book.productLocalPath = stored.productLocalPath;
                book.setProductExtracted(String.valueOf(stored.isProductExtracted()));
                book.contentVersion = stored.contentVersion;
                book.newContentVersion = stored.newContentVersion;
                book.forceUpdate = stored.forceUpdate;
            }
        }
        String cover = AppConstants.productThumbnailLibraryPath + book.bookID + AppConstants.pngExtension;
        // A cover is fetched when the product has one and the file is missing, the product is new,
        // or the thumbnail version changed; stored version 2 against catalogue version 3 downloads
        // it to the library path plus ID and .png.
        if (book.gridThumbnailPath != null && (!new File(cover).exists() || stored == null || !AppUtil.isEqual(stored.ThumbnailVersion, book.ThumbnailVersion))) {
            WebManager.getService(StaticWebConstants.WS_CODE_PRODUCT_THUMBNAIL_DOWNLOAD, this).getData(book.gridThumbnailPath, cover);
        }
        DBConstants.dbHelper.updateProduct(book, true);
    }

    /** The catalogue is stored: products it no longer holds go, and the books on the device are checked for new content. */
    private void catalogueSaved() {
        // Deleting first means loadProducts reads only products in this catalogue.
        DBConstants.dbHelper.deleteProductsNotIn(catalogueIds);
        loadProducts();
        ProductRequest request = new ProductRequest();
        request.object.productIds = new ArrayList<>();
        for (BookData book : AppConstants.bookDataDictionary.values()) {
            // Only downloaded books are asked about; web products also have a path but are left
            // out.
            if (book.productLocalPath != null && !WEB_PRODUCTS.contains(book.bookType)) {
                request.object.productIds.add(book.bookID);
            }
        }
        // No request is sent when nothing is downloaded.
        if (!request.object.productIds.isEmpty()) {
            WebManager.getService(StaticWebConstants.WS_CODE_PRODUCT_UPDATE_CATALOGUE, this).getData(request);
        }
    }

    @Override
    public void onServiceError(String message, int taskCode, int errorCode) {
        if (taskCode == StaticWebConstants.WS_CODE_MY_RESOURCES) {
            // A failed resources request still reloads the stored products, but catalogueSaved
            // does not run, so nothing is deleted.
            loadProducts();
        }
        // Cover failures show nothing; the row keeps the default cover.
        if (getActivity() != null && taskCode != StaticWebConstants.WS_CODE_PRODUCT_THUMBNAIL_DOWNLOAD) {
            UIUtil.showAlertDialog(getActivity(), -1, getString(R.string.app_name), message,
                    null, null, null, null, null, getString(R.string.text_ok), false);
        }
    }

    @Override
    public void onServiceBegin(int taskCode) {
    }

    @Override
    public void onValidationError(ValidationError[] validationErrors, int taskCode) {
    }

    /** The library's rows: cover, title, author, and the state of the product on the device. */
    private class ProductAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shownProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return shownProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row ID is its position; rows have no stable ID.
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // Recycled rows are reused, so every view in the row is set below, including an empty
            // status.
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_row, parent, false);
            }
            BookData book = shownProducts.get(position);
            Bitmap cover = ImageCache.getImageBitmap(AppConstants.productThumbnailLibraryPath + book.bookID + AppConstants.pngExtension);
            ImageView coverView = (ImageView) row.findViewById(R.id.imageView_cover);
            // Without a cover file the default book image is shown.
            if (cover != null) {
                coverView.setImageBitmap(cover);
            } else {
                coverView.setImageResource(R.drawable.ic_book_default);
            }
            ((TextView) row.findViewById(R.id.textView_title)).setText(book.bookName);
            ((TextView) row.findViewById(R.id.textView_author)).setText(book.authorName);
            ImageView updateView = (ImageView) row.findViewById(R.id.imageView_update);
            updateView.setVisibility(ProductManager.isUpdateAvailable(book) ? View.VISIBLE : View.GONE);
            // The mark uses the force icon when forceUpdate is "true" in any case, otherwise the
            // optional one.
            updateView.setImageResource("true".equalsIgnoreCase(book.forceUpdate) ? R.drawable.ic_book_update_force : R.drawable.ic_book_update_optional);
            // The first matching state wins: downloading, extracting, web product with no status,
            // update, downloaded; 0 means an empty status. A downloaded book with an update shows
            // the update text, not downloaded.
            int status = 0;
            if (AppConstants.productDownloads.contains(book.bookID)) {
                status = R.string.text_status_downloading;
            } else if (AppConstants.bookIDGridItemDisable.contains(book.bookID)) {
                status = R.string.text_extracting;
            } else if (WEB_PRODUCTS.contains(book.bookType)) {
                status = 0;
            } else if (ProductManager.isUpdateAvailable(book)) {
                status = R.string.text_status_update;
            } else if (book.productLocalPath != null) {
                status = R.string.text_status_downloaded;
            }
            ((TextView) row.findViewById(R.id.textView_status)).setText(status == 0 ? "" : getString(status));
            return row;
        }
    }
}
