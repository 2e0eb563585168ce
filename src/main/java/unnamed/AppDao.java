package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad folders the user excluded from the junk scan.
 */
public class AppDao {
    static final String TABLE = "ignore_ad_table";

    private final BaseDatabaseHelper database;

    public AppDao(Context context, BaseDatabaseHelper database) {
        this.database = database;
    }

    /**
     * @return CleanIgnoreAdBean entries, oldest first
     */
    public List getAll() {
        List<CleanIgnoreAdBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE, new String[]{"title", "path"}, null, null, "_id");
            while (cursor.moveToNext()) {
                CleanIgnoreAdBean bean = new CleanIgnoreAdBean();
                bean.setTitle(cursor.getString(0));
                bean.setPath(cursor.getString(1));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
