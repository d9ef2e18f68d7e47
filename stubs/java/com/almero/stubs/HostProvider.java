package com.almero.stubs;

/*
 * Stand-in for the content providers of other apps (calendar, contacts, to-do, weather, the maker's
 * settings apps). It is no part of the project: it stores rows in an in-memory SQLite database and
 * runs the callers' own projections, selections and sort orders on them.
 *
 * A uri's path names the table: its non-numeric segments joined by '_' ("instances/when/1/2" is
 * "instances_when"); its numeric segments are the route's arguments. A uri with no path names the
 * table after the authority's last dotted part ("content://a.b.Oracle" is "Oracle"). The schema of
 * an authority is the classpath file hosts/<authority>.sql: statements ending in ';', and lines
 * "-- route <table>: <where>" where ?1, ?2 ... stand for the route's arguments. A table with one
 * argument and no route line is read as "<table>/<_id>". A trigger's body (BEGIN ... END;) may hold
 * statements. A table that no schema creates is made on its first insert, with a column for each
 * value given.
 */

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostProvider extends ContentProvider {

    private static final Pattern ROUTE = Pattern.compile("^--\\s*route\\s+(\\w+)\\s*:\\s*(.+)$", Pattern.MULTILINE);
    private static final Pattern ARG = Pattern.compile("\\?(\\d+)");
    private static final Pattern TRIGGER = Pattern.compile("^\\s*CREATE\\s+(TEMP\\w*\\s+)?TRIGGER\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern TRIGGER_END = Pattern.compile("^\\s*END\\s*$", Pattern.CASE_INSENSITIVE);

    private final Map<String, String> mRoutes = new HashMap<>();
    private SQLiteDatabase mDb;
    private String mAuthority;

    /** Registers a provider for the authority, as the other app's installed provider would be. */
    public static HostProvider register(String authority) {
        return Robolectric.setupContentProvider(HostProvider.class, authority);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        mDb = SQLiteDatabase.create(null);
        mAuthority = info.authority;
        String schema = readSchema(info.authority);
        if (schema == null) {
            return;
        }
        Matcher m = ROUTE.matcher(schema);
        while (m.find()) {
            mRoutes.put(m.group(1), m.group(2).trim());
        }
        StringBuilder statement = new StringBuilder();
        for (String part : schema.replaceAll("(?m)^--.*$", "").split(";")) {
            statement.append(part).append(';');
            // A trigger's body holds statements of its own: the trigger ends at its END.
            if (TRIGGER.matcher(statement).find() && !TRIGGER_END.matcher(part).find()) {
                continue;
            }
            if (!part.trim().isEmpty()) {
                mDb.execSQL(statement.toString());
            }
            statement.setLength(0);
        }
    }

    private static String readSchema(String authority) {
        try (InputStream in = HostProvider.class.getResourceAsStream("/hosts/" + authority + ".sql")) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The table a uri names; its route's condition and arguments are added to where and args. */
    private String route(Uri uri, List<String> where, List<String> args) {
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (String segment : uri.getPathSegments()) {
            (TextUtils.isDigitsOnly(segment) ? values : names).add(segment);
        }
        String table = names.isEmpty() ? mAuthority.substring(mAuthority.lastIndexOf('.') + 1)
                : TextUtils.join("_", names);
        String condition = values.isEmpty() ? null : mRoutes.get(table);
        if (condition == null && values.size() == 1) {
            condition = "_id = ?1";
        }
        if (condition != null) {
            Matcher m = ARG.matcher(condition);
            while (m.find()) {
                args.add(values.get(Integer.parseInt(m.group(1)) - 1));
            }
            where.add(ARG.matcher(condition).replaceAll("?"));
        }
        return table;
    }

    private static String where(String selection, List<String> where) {
        if (!TextUtils.isEmpty(selection)) {
            where.add(0, "(" + selection + ")");
        }
        return where.isEmpty() ? null : TextUtils.join(" AND ", where);
    }

    private static String[] args(String[] selectionArgs, List<String> routeArgs) {
        List<String> all = new ArrayList<>();
        if (selectionArgs != null) {
            all.addAll(List.of(selectionArgs));
        }
        all.addAll(routeArgs);
        return all.toArray(new String[0]);
    }

    private boolean exists(String table) {
        try (Cursor c = mDb.rawQuery("SELECT 1 FROM sqlite_master WHERE name = ?", new String[] {table})) {
            return c.moveToFirst();
        }
    }

    private void ensureColumns(String table, ContentValues values) {
        if (!exists(table)) {
            mDb.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        }
        List<String> columns = new ArrayList<>();
        try (Cursor c = mDb.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                columns.add(c.getString(1));
            }
        }
        for (String key : values.keySet()) {
            if (!columns.contains(key)) {
                mDb.execSQL("ALTER TABLE " + table + " ADD COLUMN " + key);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> where = new ArrayList<>();
        List<String> routeArgs = new ArrayList<>();
        String table = route(uri, where, routeArgs);
        if (!exists(table)) {
            return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
        }
        Cursor c = mDb.query(table, projection, where(selection, where), args(selectionArgs, routeArgs),
                null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = route(uri, new ArrayList<>(), new ArrayList<>());
        ensureColumns(table, values);
        long id = mDb.insert(table, null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> where = new ArrayList<>();
        List<String> routeArgs = new ArrayList<>();
        String table = route(uri, where, routeArgs);
        if (!exists(table)) {
            return 0;
        }
        ensureColumns(table, values);
        int count = mDb.update(table, values, where(selection, where), args(selectionArgs, routeArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> where = new ArrayList<>();
        List<String> routeArgs = new ArrayList<>();
        String table = route(uri, where, routeArgs);
        if (!exists(table)) {
            return 0;
        }
        int count = mDb.delete(table, where(selection, where), args(selectionArgs, routeArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
