/*
 * Content provider for two tables, peers and mvps, under one authority and stored through
 * ManagerDBHelper. The inherited TableContentProvider maps each URI path to its table, schema and
 * MIME type. applyBatch runs the whole batch in one SQLite transaction, so either every operation
 * commits or none does.
 */
package com.arcsoft.homelink;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.ProviderInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.arcsoft.homelink.database.MVPEntry;
import com.arcsoft.homelink.database.ManagerDBHelper;
import com.arcsoft.homelink.database.PeerEntry;
import com.arcsoft.homerun.commondef.TableContentProvider;

import java.util.ArrayList;

public class LinkDataProvider extends TableContentProvider {
    public static final String AUTHORITY = "com.arcsoft.provider.linkdata";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri PEERS_URI = Uri.withAppendedPath(BASE_URI, "peers");
    public static final Uri MVPS_URI = Uri.withAppendedPath(BASE_URI, "mvps");

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        // Set here, together with the mappings, so the database is ready before any query reaches
        // the provider.
        setDatabase(new ManagerDBHelper(getContext()));
        // Define the mappings between authorities, tables, mime types, and database handlers.
        addMapping(AUTHORITY, "peers",
                "vnd.cooliris.picasa.peers", PeerEntry.SCHEMA);
        addMapping(AUTHORITY, "mvps",
                "vnd.cooliris.picasa.mvps", MVPEntry.SCHEMA);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // setTransactionSuccessful is reached only if super.applyBatch returns. An exception skips
        // it, and endTransaction in finally then rolls back every write made in this transaction.
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}
