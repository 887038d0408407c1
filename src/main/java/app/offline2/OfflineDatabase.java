/*
 * Stores downloaded media metadata and pending watch-progress events in a local SQLite database
 * through one shared helper. Downloaded items live in one table as Gson JSON, alongside copied
 * columns for owner, URI, container, season, episode and sizes. They are read back by id, URI,
 * container or owner, or grouped by season. Movie and episode progress events are upserted into
 * two more tables keyed by item id, read in batches of at most 20 and deleted by the ids of a
 * batch. Each progress save also rewrites the current time inside the matching downloaded item's
 * JSON, and writes stamp rows with the user or profile read from SessionManager2.
 */
package app.offline2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lorravia.userhistory.model.collect.Episode;
import lorravia.userhistory.model.collect.EpisodeBulk;
import lorravia.userhistory.model.collect.EpisodeBulkEntity;
import lorravia.userhistory.model.collect.Movie;
import lorravia.userhistory.model.collect.MovieBulk;
import lorravia.userhistory.model.collect.MovieBulkEntity;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.utils.DateUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.NavigableMap;
import java.util.TreeMap;

import managers.SessionManager2;

/**
 * Singleton helper; every public method opens the database lazily through getReadableDatabase or
 * getWritableDatabase, which run onCreate or onUpgrade first when needed.
 */
public class OfflineDatabase extends SQLiteOpenHelper {
    /**
     * Raising this value makes the framework call onUpgrade on existing databases, passing the
     * stored version as oldVersion.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "DB_BRIVOLOR";
    private static OfflineDatabase instance;

    /**
     * Holds one row per downloaded item; the full object is kept in contentColumn as JSON, and the
     * other columns copy its fields so queries can filter and sort without parsing.
     */
    private final String offlineContentTable = "OfflineContent";
    private String contentIdColumn = "offlineContentId";
    private String userIdColumn = "offlineContentUserId";
    private String uriColumn = "offlineContentUri";
    /**
     * For a movie container this holds its own id and for anything else its parent's id (see
     * saveContent), so a series and all its episodes share one value.
     */
    private String containerIdColumn = "offlineContainerId";
    private String contentColumn = "offlineContent";
    private String seasonNumberColumn = "offlineContentSeasonNumber";
    private String episodeNumberColumn = "offlineContentEpisodeNumber";
    private String downloadedDateColumn = "offlineContentDownloadedDate";
    private String storageSizeColumn = "offlineContentStorageSize";
    /**
     * Bytes still to download for the item; getTotalRemainingDownloadBytes sums this column across
     * all rows.
     */
    private String remainingBytesColumn = "offlineContentRemainingDownloadBytes";
    private String createOfflineContentSql;
    /**
     * The two event tables share one column set, so itemIdColumn and the names below are used for
     * both.
     */
    private final String movieEventsTable = "KYBMovieEvents";
    private final String episodeEventsTable = "KYBEpisodeEvents";
    private String itemIdColumn = "kybid";
    private String updatedDateColumn = "kybupdateddate";
    private String payloadColumn = "kybpayload";
    private String profileIdColumn = "profileid";
    private String createMovieEventsSql;
    private String createEpisodeEventsSql;

    /**
     * The CREATE statements are built here because both onCreate and onUpgrade execute the same
     * text.
     */
    private OfflineDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, null);

        // No column has a primary key or unique constraint; one row per content id holds only
        // because saveContent updates an existing row instead of inserting another.
        createOfflineContentSql = String.format(
                "CREATE TABLE %s(%s)",
                offlineContentTable,
                contentIdColumn + " TEXT,"
                        + userIdColumn + " TEXT,"
                        + uriColumn + " TEXT,"
                        + containerIdColumn + " TEXT,"
                        + contentColumn + " TEXT,"
                        + seasonNumberColumn + " INTEGER,"
                        + episodeNumberColumn + " INTEGER,"
                        + downloadedDateColumn + " INTEGER,"
                        + storageSizeColumn + " INTEGER,"
                        + remainingBytesColumn + " INTEGER");

        // The event tables likewise have no key; saveMovie and saveEpisode keep one row per item
        // id by querying before they write.
        createMovieEventsSql = String.format(
                "CREATE TABLE %s(%s)",
                movieEventsTable,
                itemIdColumn + " TEXT,"
                        + updatedDateColumn + " TEXT,"
                        + profileIdColumn + " TEXT,"
                        + payloadColumn + " TEXT");

        createEpisodeEventsSql = String.format(
                "CREATE TABLE %s(%s)",
                episodeEventsTable,
                itemIdColumn + " TEXT,"
                        + updatedDateColumn + " TEXT,"
                        + profileIdColumn + " TEXT,"
                        + payloadColumn + " TEXT");
    }

    /**
     * Creates the helper on the first call with the application context from App, and returns that
     * same object on every later call.
     */
    public static OfflineDatabase getInstance() {
        if (instance == null) {
            instance = new OfflineDatabase(App.getInstance());
        }
        return instance;
    }

    /**
     * Reads at most 20 movie events with no ORDER BY, so SQLite picks which rows come back when
     * more are stored. Passing the returned batch to deleteMovies removes exactly those item ids,
     * so a later call returns the rest.
     */
    public MovieBulk getMovieBulk() {
        Cursor cursor = getReadableDatabase().query(movieEventsTable,
                null,
                null,
                null,
                null,
                null,
                null,
                String.valueOf(20));
        ArrayList<MovieBulkEntity> movieBulkEntities = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                // The payload column holds the Movie JSON written by saveMovie; an empty table
                // skips the loop and yields a MovieBulk with an empty list.
                Movie movie = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(payloadColumn)), Movie.class);
                movieBulkEntities.add(new MovieBulkEntity.Builder()
                        .setItemId(cursor.getString(cursor.getColumnIndex(itemIdColumn)))
                        .setUpdatedDate(cursor.getString(cursor.getColumnIndex(updatedDateColumn)))
                        .setPayload(movie)
                        .setProfileId(cursor.getString(cursor.getColumnIndex(profileIdColumn)))
                        .build());
            } while (cursor.moveToNext());
        }
        cursor.close();

        return new MovieBulk(movieBulkEntities);
    }

    /**
     * Returns the first row whose id matches, or null when none matches or when reading and
     * parsing throws; the exception is printed and not rethrown.
     */
    public Content getContentById(String contentId) {
        Cursor cursor = getReadableDatabase().query(offlineContentTable,
                null,
                contentIdColumn + " = ?",
                new String[]{String.valueOf(contentId)},
                null,
                null,
                null);

        Content content = null;
        try {
            if (cursor.moveToFirst()) {
                content = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(contentColumn)), Content.class);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }

    /**
     * Same lookup by download URI but without exception handling, so a parse error reaches the
     * caller.
     */
    public Content getContentByUri(String uri) {
        Cursor cursor = getReadableDatabase().query(offlineContentTable,
                null,
                uriColumn + " = ?",
                new String[]{String.valueOf(uri)},
                null,
                null,
                null);

        Content content = null;
        if (cursor.moveToFirst()) {
            content = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(contentColumn)), Content.class);
        }
        cursor.close();

        return content;
    }

    /**
     * Returns every stored item of one container, ordered by season and then by episode.
     */
    public ArrayList<Content> getContentsByContainerId(String containerId) {
        Cursor cursor = getReadableDatabase().query(offlineContentTable,
                null,
                containerIdColumn + " = ?",
                new String[]{String.valueOf(containerId)},
                null,
                null,
                seasonNumberColumn + " ASC, " + episodeNumberColumn + " ASC");

        ArrayList<Content> contents = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                contents.add(new Gson().fromJson(cursor.getString(cursor.getColumnIndex(contentColumn)), Content.class));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return contents;
    }

    /**
     * Groups a container's items into a map from season number to that season's items, with keys
     * in ascending order.
     */
    public NavigableMap<Integer, ArrayList<Content>> getSeasonsByContainerId(String containerId) {
        Cursor cursor = getReadableDatabase().query(offlineContentTable,
                null,
                containerIdColumn + " = ?",
                new String[]{String.valueOf(containerId)},
                null,
                null,
                seasonNumberColumn + " ASC, " + episodeNumberColumn + " ASC");

        NavigableMap<Integer, ArrayList<Content>> seasons = new TreeMap<>();
        ArrayList<Content> episodes = new ArrayList<>();
        // Relies on the ORDER BY: the rows of one season arrive together, so a new list is made
        // only when a season number first appears, and later rows append to that current list. For
        // rows (1,1), (1,2), (2,1) the result is {1: [e1, e2], 2: [e1]}.
        if (cursor.moveToFirst()) {
            do {
                Content content = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(contentColumn)), Content.class);
                // The key comes from the parsed JSON, while the sort used the season column;
                // saveContent writes both from the same object.
                if (!seasons.containsKey(content.getSeasonNumber())) {
                    episodes = new ArrayList<>();
                    seasons.put(content.getSeasonNumber(), episodes);
                }
                episodes.add(content);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return seasons;
    }

    /**
     * Upserts one episode event: the lookup decides between insert and update on item id, and each
     * save refreshes the timestamp and the current profile id.
     */
    public void saveEpisode(Episode episode) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(episodeEventsTable,
                null,
                itemIdColumn + " = ?",
                new String[]{String.valueOf(episode.getItemId())},
                null,
                null,
                null);

        ContentValues values = new ContentValues();
        values.put(itemIdColumn, episode.getItemId());
        values.put(updatedDateColumn, DateUtils.currentUtcTimestamp());
        values.put(profileIdColumn, SessionManager2.getInstance().getProfile().getId());
        values.put(payloadColumn, new Gson().toJson(episode));

        if (!cursor.moveToFirst()) {
            db.insert(episodeEventsTable, null, values);
        } else {
            db.update(episodeEventsTable, values, itemIdColumn + " = ?", new String[]{String.valueOf(episode.getItemId())});
        }

        cursor.close();
        // Copies the playback position into the downloaded item whose content id equals this
        // episode's item id; if no such item is stored, nothing else changes.
        updateCurrentTime(episode.getItemId(), episode.getCurrentTime());
    }

    /**
     * Deletes every episode event whose item id appears in the bulk and returns the number of rows
     * removed.
     */
    public int deleteEpisodes(EpisodeBulk episodeBulk) {
        SQLiteDatabase db = getWritableDatabase();
        StringBuilder deleteInClause = new StringBuilder();
        ArrayList<EpisodeBulkEntity> episodeBulkEntities =
                episodeBulk.getEpisodeBulkEntities();
        String[] itemIds = new String[episodeBulkEntities.size()];
        // Builds one placeholder per entity so the ids are bound as arguments, not spliced into
        // the SQL; three entities give "kybid IN (?,?,?)" with three arguments.
        for (int i = 0; i < episodeBulkEntities.size(); i++) {
            if (i != 0) {
                deleteInClause.append(",");
            }
            deleteInClause.append("?");
            itemIds[i] = String.valueOf(episodeBulkEntities.get(i).getItemId());
        }

        return db.delete(episodeEventsTable,
                itemIdColumn + " IN (" + deleteInClause + ")",
                itemIds);
    }

    /**
     * Movie counterpart of deleteEpisodes, using the same placeholder scheme.
     */
    public int deleteMovies(MovieBulk movieBulk) {
        SQLiteDatabase db = getWritableDatabase();
        StringBuilder deleteInClause = new StringBuilder();
        ArrayList<MovieBulkEntity> movieBulkEntities =
                movieBulk.getMovieBulkEntities();
        String[] itemIds = new String[movieBulkEntities.size()];
        for (int i = 0; i < movieBulkEntities.size(); i++) {
            if (i != 0) {
                deleteInClause.append(",");
            }
            deleteInClause.append("?");
            itemIds[i] = String.valueOf(movieBulkEntities.get(i).getItemId());
        }

        return db.delete(movieEventsTable, itemIdColumn + " IN (" + deleteInClause + ")", itemIds);
    }

    /**
     * Upserts one movie event the same way saveEpisode does.
     */
    public void saveMovie(Movie movie) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(movieEventsTable,
                null,
                itemIdColumn + " = ?",
                new String[]{String.valueOf(movie.getItemId())},
                null,
                null,
                null);

        ContentValues movieEventValues = new ContentValues();
        movieEventValues.put(itemIdColumn, movie.getItemId());
        movieEventValues.put(updatedDateColumn, DateUtils.currentUtcTimestamp());
        movieEventValues.put(profileIdColumn, SessionManager2.getInstance().getProfile().getId());
        movieEventValues.put(payloadColumn, new Gson().toJson(movie));

        if (!cursor.moveToFirst()) {
            db.insert(movieEventsTable, null, movieEventValues);
        } else {
            db.update(movieEventsTable,
                    movieEventValues,
                    itemIdColumn + " = ?",
                    new String[]{String.valueOf(movie.getItemId())});
        }

        cursor.close();
        // Unlike episodes, the position goes to the downloaded item identified by the movie's
        // container id.
        updateCurrentTime(movie.getContainerId(), movie.getCurrentTime());
    }

    /**
     * Inserts or updates the downloaded item keyed by content id, and each time derives every
     * copied column again from the object.
     */
    public void saveContent(Content content) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(offlineContentTable, null, contentIdColumn + " = ?", new String[]{String.valueOf(content.getId())}, null, null, null);
        ContentValues values = new ContentValues();
        values.put(contentIdColumn, content.getId());
        values.put(uriColumn, content.getDownloadMediaUrl());
        // A "MovieContainer" item is its own container, and any other item is grouped under its
        // parent id; getSeasonsByContainerId and getAllContents group on this value.
        values.put(containerIdColumn, "MovieContainer".equals(content.getContentType()) ? content.getId() : content.getParentId());
        values.put(contentColumn, new Gson().toJson(content));
        values.put(seasonNumberColumn, Integer.valueOf(content.getSeasonNumber()));
        values.put(episodeNumberColumn, Integer.valueOf(content.getEpisodeNumber()));
        values.put(downloadedDateColumn, Long.valueOf(content.getOfflineDownloadedDate()));
        values.put(storageSizeColumn, Long.valueOf(content.getOfflineStorageSize()));
        values.put(remainingBytesColumn, Long.valueOf(content.getOfflineRemainingDownloadBytes()));

        try {
            // The owner is written only on insert, so later updates keep the user who first saved
            // the item even if another user is signed in.
            if (!cursor.moveToFirst()) {
                values.put(userIdColumn, SessionManager2.getInstance().getUser().getUserID());
                db.insert(offlineContentTable, null, values);
            } else {
                db.update(offlineContentTable, values, contentIdColumn + " = ?", new String[]{String.valueOf(content.getId())});
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read-modify-write through the JSON: parses the stored item, sets the position and saves it
     * back, which also rewrites every copied column from the parsed object.
     */
    public void updateCurrentTime(String contentId, int currentTime) {
        Content content = getContentById(contentId);
        if (content == null) {
            return;
        }
        content.setCurrentTime(currentTime);
        saveContent(content);
    }

    /**
     * Returns the number of rows removed, which is 0 when the id is not stored.
     */
    public int deleteContent(String contentId) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(offlineContentTable, contentIdColumn + " = ?", new String[]{String.valueOf(contentId)});
    }

    /**
     * Returns items owned by anyone except the given user; rows whose owner column is NULL are
     * left out, because NULL != ? is never true in SQL.
     */
    public ArrayList<Content> getContentsExceptUser(String userId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(offlineContentTable, new String[]{contentColumn}, userIdColumn + " != ?", new String[]{String.valueOf(userId)}, null, null, null);
        ArrayList<Content> contents = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                // Only contentColumn is projected, so it is column 0.
                contents.add(new Gson().fromJson(cursor.getString(0), Content.class));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return contents;
    }

    public ArrayList<Content> getAllContents() {
        SQLiteDatabase db = getReadableDatabase();
        // Grouping the current user's rows by container id returns one row per container, that is
        // one per movie or series. Groups are ordered newest download first.
        Cursor cursor = db.query(offlineContentTable, new String[]{contentColumn}, userIdColumn + " == ?", new String[]{String.valueOf(SessionManager2.getInstance().getUser().getUserID())}, containerIdColumn, null, downloadedDateColumn + " DESC");
        ArrayList<Content> contents = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                contents.add(new Gson().fromJson(cursor.getString(0), Content.class));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return contents;
    }

    /**
     * Runs when the database file is first created and makes all three tables at the current
     * schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createOfflineContentSql);
        db.execSQL(createMovieEventsSql);
        db.execSQL(createEpisodeEventsSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
                          int oldVersion,
                          int newVersion) {
        // A database below version 2 gets the two event tables; the existing OfflineContent table
        // and its rows are kept.
        if (oldVersion < 2) {
            db.execSQL(createEpisodeEventsSql);
            db.execSQL(createMovieEventsSql);
        }
    }

    /**
     * Returns every item owned by the signed-in user, one per row, without the grouping or
     * ordering of getAllContents.
     */
    public ArrayList<Content> getContentsForCurrentUser() {
        String currentUserId = SessionManager2.getInstance().getUser().getUserID();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(offlineContentTable, new String[]{contentColumn}, userIdColumn + " == ?", new String[]{String.valueOf(currentUserId)}, null, null, null);
        ArrayList<Content> contents = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                contents.add(new Gson().fromJson(cursor.getString(0), Content.class));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return contents;
    }


    /**
     * Sums the remaining bytes over every row, whoever owns it.
     */
    public long getTotalRemainingDownloadBytes() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT SUM(" + remainingBytesColumn + ") FROM " + offlineContentTable, null);
        long totalRemainingBytes = 0L;

        // A SUM query returns one row even when the table is empty.
        if (cursor.moveToFirst()) {
            totalRemainingBytes = cursor.getLong(0); // First column is the sum
        }

        cursor.close();
        return totalRemainingBytes;
    }

    /**
     * Episode counterpart of getMovieBulk, returning at most 20 rows with no ordering. Unlike the
     * movie version, a read or parse failure is printed, and the entities gathered before it are
     * still returned.
     */
    public EpisodeBulk getEpisodeBulk() {
        Cursor cursor = getReadableDatabase().query(episodeEventsTable,
                null,
                null,
                null,
                null,
                null,
                null,
                String.valueOf(20));
        ArrayList<EpisodeBulkEntity> episodeBulkEntities = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    Episode episode = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(payloadColumn)), Episode.class);
                    episodeBulkEntities.add(new EpisodeBulkEntity.Builder()
                            .setItemId(cursor.getString(cursor.getColumnIndex(itemIdColumn)))
                            .setUpdatedDate(cursor.getString(cursor.getColumnIndex(updatedDateColumn)))
                            .setPayload(episode)
                            .setProfileId(cursor.getString(cursor.getColumnIndex(profileIdColumn)))
                            .build());
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new EpisodeBulk(episodeBulkEntities);
    }
}
