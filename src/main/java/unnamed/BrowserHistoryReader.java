/*
 * Reads bookmarks and searches from the stock browser and, when installed, Chrome, through their
 * content providers, and merges them into one list of BrowserEntry items. getBookmarks and
 * getSearches first fill the cached icons and check the settings switch, then call loadEntries.
 * loadEntries fetches both sources, drops cross-source duplicates and orders the result by which
 * browser is default. The per-source readers catch exceptions around their queries and return
 * whatever they collected, so a failing provider gives an empty or partial list. The two icons are
 * state shared by every caller of the singleton and are filled lazily by loadIcons.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class BrowserHistoryReader {
    /**
     * Lazily created single instance; getInstance is synchronized so concurrent first calls build
     * only one.
     */
    private static BrowserHistoryReader instance;

    /**
     * Icon for stock-browser entries: the Chrome icon when Chrome is the default browser, else the
     * default browser icon.
     */
    private Drawable defaultIcon;
    private Drawable chromeIcon;

    private BrowserHistoryReader() {

    }

    public static synchronized BrowserHistoryReader getInstance() {
        if (null == instance) {
            instance = new BrowserHistoryReader();
        }
        return instance;
    }

    /**
     * A row counts only if its visit count is nonzero and both title and URL are non-empty; both
     * bookmark readers skip rows that fail this.
     */
    private boolean isValidEntry(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("visits")) != 0
                && !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("title")))
                && !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("url")));
    }

    private BrowserEntry readEntry(Cursor cursor) {
        BrowserEntry entry = new BrowserEntry();
        entry.title = cursor.getString(cursor.getColumnIndex("title"));
        entry.url = cursor.getString(cursor.getColumnIndex("url"));
        return entry;
    }

    /**
     * Fills each icon only while it is null, so a non-null icon is kept by later calls. Readers
     * called without this step get null icons, and BrowserEntry.getIcon then falls back to the
     * default browser icon.
     */
    private void loadIcons() {
        if (null == defaultIcon) {
            defaultIcon = BrowserUtils.isChromeDefault() ? BrowserUtils.getChromeIcon()
                    : BrowserUtils.getDefaultBrowserIcon();
        }

        if (null == chromeIcon) {
            chromeIcon = BrowserUtils.getChromeIcon();
        }
    }

    /**
     * A failing close is only printed and never reaches the reader.
     */
    private void closeCursor(Cursor cursor) {
        if (null != cursor) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns null, not an empty list, when browser history is turned off in settings, so callers
     * must check for null.
     */
    public List getBookmarks(Context context) {
        loadIcons();
        if (!AppComponents.getInstance().getSettings().isBrowserHistoryEnabled()) {
            return null;
        } else {
            return loadEntries(context, false);
        }
    }

    /**
     * Builds a fresh list on each call. Chrome lists are fetched only when Chrome is installed, so
     * chromeEntries stays null otherwise, and each later branch checks for that.
     */
    public List loadEntries(Context context, boolean isSearch) {
        List<BrowserEntry> combinations = new ArrayList<BrowserEntry>();

        List<BrowserEntry> defaultEntries = isSearch ? getBrowserSearches(context) :
                getBrowserBookmarks(context);
        List<BrowserEntry> chromeEntries = null;
        boolean chromeIsDefault = false;

        if (BrowserUtils.isChromeInstalled(context)) {
            chromeEntries = isSearch ? getChromeSearches(context) : getChromeBookmarks(context);
            chromeIsDefault = BrowserUtils.isChromeDefault();

            //在链表中比较并移除重复
            List<BrowserEntry> entriesRemain = chromeIsDefault ? defaultEntries : chromeEntries;
            // Entries are removed from the list held in entriesRemain: when Chrome is default the
            // stock list loses rows also in the Chrome list, otherwise the Chrome list does.
            // Example: with Chrome default, Chrome A,B and stock B,C leave the stock list as C,
            // giving A,B,C.
            List<BrowserEntry> entriesRemove = chromeIsDefault ? chromeEntries : defaultEntries;
            // Walks backwards so removing index i does not shift the rows still to be checked.
            for (int i = entriesRemain.size() - 1; i >= 0; i--) {
                BrowserEntry entry = entriesRemain.get(i);
                for (BrowserEntry removeEntry : entriesRemove) {
                    if (entry.isSameEntry(removeEntry)) {
                        entriesRemain.remove(i);//移除重复
                        break;
                    }
                }
            }
        }

        if (BrowserUtils.isStockBrowserDefault()) {
            //直接加入原生浏览器的
            combinations.addAll(defaultEntries);
            if (null != chromeEntries) {
                combinations.addAll(chromeEntries);
            }
        } else if (chromeIsDefault) {
            //chrome 的放到前面
            if (null != chromeEntries) {
                combinations.addAll(chromeEntries);
            }

            combinations.addAll(defaultEntries);
        } else {
            //其他浏览器最大的放到前面
            if (null != chromeEntries) {
                // A tie keeps the stock list first: 3 Chrome and 3 stock entries give stock then
                // Chrome, while 5 Chrome and 3 stock give Chrome then stock.
                if (chromeEntries.size() > defaultEntries.size()) {
                    combinations.addAll(chromeEntries);
                    combinations.addAll(defaultEntries);
                } else {
                    combinations.addAll(defaultEntries);
                    combinations.addAll(chromeEntries);
                }
            } else {
                combinations.addAll(defaultEntries);
            }
        }

        return combinations;
    }

    /**
     * Like getBookmarks, returns null when search history is turned off in settings.
     */
    public List getSearches(Context context) {
        loadIcons();
        if (!AppComponents.getInstance().getSettings().isSearchHistoryEnabled()) {
            return null;
        } else {
            return loadEntries(context, true);
        }
    }


    /**
     * Checks for Chrome itself so it can also be called on its own; search rows are not filtered
     * by isValidEntry, so a title may be null or empty.
     */
    public List getChromeSearches(Context context) {
        List<BrowserEntry> searches = new ArrayList<BrowserEntry>();
        boolean chromeInstalled = BrowserUtils.isChromeInstalled(context);
        if (false == chromeInstalled) {
            return searches;
        }
        // Any exception inside the try jumps to the catch, and the rows gathered so far are
        // returned.
        try {
            Uri SEARCHES_URI = Uri.parse("content://com.android.chrome.browser/searches");
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(SEARCHES_URI, null, null, null, null);

            // moveToFirst is false for an empty cursor, so no rows give an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    BrowserEntry browserSearch = new BrowserEntry();
                    browserSearch.setIcon(chromeIcon);
                    browserSearch.title = cursor.getString(cursor.getColumnIndex("search"));
                    browserSearch.hidden = false;
                    searches.add(browserSearch);
                    cursor.moveToNext();
                }
            }

            closeCursor(cursor);
        } catch (Exception e) {
        }

        return searches;
    }

    /**
     * Reads stock-browser searches, using the row's URL as the title when the search text is
     * empty, and derives searches from bookmarks when none are found.
     */
    public List getBrowserSearches(Context context) {
        List<BrowserEntry> searches = new ArrayList<BrowserEntry>();
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(Uri.parse("content://browser/searches"), null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int count = 0;
                while (!cursor.isAfterLast()) {
                    BrowserEntry browserSearch = new BrowserEntry();
                    browserSearch.setIcon(defaultIcon);

                    String title = cursor.getString(cursor.getColumnIndex("search"));
                    if (TextUtils.isEmpty(title)) {
                        title = cursor.getString(cursor.getColumnIndex("url"));
                    }
                    browserSearch.title = title;
                    browserSearch.hidden = false;
                    searches.add(browserSearch);
                    cursor.moveToNext();
                    count++;
                }
            }

            closeCursor(cursor);


            // Fallback: a bookmark title with " - " after at least one character is cut just
            // before it, so "cats - Search" becomes "cats"; titles that start with or lack that
            // separator are skipped. Only bookmarks passing isValidEntry are considered.
            if (searches.size() == 0) {
                List<BrowserEntry> bookmarks = getBrowserBookmarks(context);

                //通过书签修改的数据
                for (BrowserEntry bookmark : bookmarks) {
                    if (TextUtils.isEmpty(bookmark.title)) {
                        continue;
                    }

                    int blankIndex = bookmark.title.indexOf(" - ");
                    if (blankIndex > 0) {
                        BrowserEntry browserSearch = new BrowserEntry();
                        browserSearch.setIcon(defaultIcon);
                        browserSearch.title = bookmark.title.substring(0, blankIndex);
                        browserSearch.hidden = false;
                        searches.add(browserSearch);
                    }

                }
            }
        } catch (Exception e) {
        }

        return searches;
    }


    /**
     * Reads Chrome bookmark rows that pass isValidEntry and tags each with the Chrome icon;
     * returns an empty list when Chrome is absent or on any exception before the first row.
     */
    public List getChromeBookmarks(Context context) {
        List<BrowserEntry> bookmarks = new ArrayList<BrowserEntry>();
        try {
            boolean chromeInstalled = BrowserUtils.isChromeInstalled(context);
            if (false == chromeInstalled) {
                return bookmarks;
            }

            Uri BOOKMARKS_URI = Uri.parse("content://com.android.chrome.browser/bookmarks");
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(BOOKMARKS_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    if (isValidEntry(cursor)) {
                        BrowserEntry browserBookmark = readEntry(cursor);
                        browserBookmark.setIcon(chromeIcon);

                        bookmarks.add(browserBookmark);
                    }
                    cursor.moveToNext();
                }
            }


            closeCursor(cursor);

        } catch (Exception e) {
        }


        return bookmarks;
    }

    /**
     * Same as the Chrome reader, but for the stock browser provider and the stock icon; an
     * exception returns the entries read so far.
     */
    public List getBrowserBookmarks(Context context) {
        List<BrowserEntry> bookmarks = new ArrayList<BrowserEntry>();
        try {

            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(Uri.parse("content://browser/bookmarks"), null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    if (isValidEntry(cursor)) {
                        BrowserEntry browserBookmark = readEntry(cursor);
                        browserBookmark.setIcon(defaultIcon);

                        bookmarks.add(browserBookmark);
                    }
                    cursor.moveToNext();
                }
            }

            closeCursor(cursor);


        } catch (Exception e) {

        }


        return bookmarks;
    }

}
