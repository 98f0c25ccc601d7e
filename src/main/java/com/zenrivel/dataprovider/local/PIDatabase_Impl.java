/*
 * Implements the abstract PIDatabase on top of Room and SQLite: it describes a sixteen-table
 * schema at version 20, creates it on a fresh file, checks it after migrations, and hands out one
 * lazily built DAO per accessor. All work against the file goes through the open helper built in
 * createOpenHelper, whose delegate callbacks run when the file is first opened or upgraded. onOpen
 * stores the connection in the inherited mDatabase, turns on foreign keys and starts the
 * invalidation tracker before any registered callback runs. The same table names appear in
 * createAllTables, dropAllTables, onValidateSchema, clearAllTables and createInvalidationTracker,
 * so a table added or renamed in one place must be changed in all five. The nine DAO fields are
 * the only state this class adds; each is written once under the instance lock and then only read.
 */
package com.zenrivel.dataprovider.local;

import android.database.Cursor;
import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class PIDatabase_Impl extends PIDatabase {
    /**
     * Each volatile field caches one DAO for the life of this database object. The field names
     * differ from the types they hold: focusDao holds the LocalStore, elementDao the Marker,
     * scheduleDao the SaboteurDao, syncDao the PowerPointsLog, saboteurDao the PowerDao, powerDao
     * the GymDao, catchUpDao the SyncDao and powerPointsDao the CatchUpDao. volatile is what lets
     * the unlocked first read in each accessor see a fully built object published by another
     * thread.
     */
    private volatile LocalStore focusDao;
    private volatile Marker elementDao;
    private volatile PqLog pqDao;
    private volatile SaboteurDao scheduleDao;
    private volatile PowerPointsLog syncDao;
    private volatile PowerDao saboteurDao;
    private volatile GymDao powerDao;
    private volatile SyncDao catchUpDao;
    private volatile CatchUpDao powerPointsDao;

    /**
     * Returns the single SyncDaoImpl for this database, cached in catchUpDao. After the first call
     * the unlocked read returns at once, so the lock is taken only while the field is still null.
     */
    @Override
    public SyncDao syncDao() {
        if (this.catchUpDao != null) {
            return this.catchUpDao;
        }
        // Two threads can both see null on the unlocked check, so the field is tested again inside
        // the lock; without the second test each would build its own SyncDaoImpl and one would
        // overwrite the other.
        synchronized (this) {
            if (this.catchUpDao == null) {
                this.catchUpDao = new SyncDaoImpl(this);
            }
            return this.catchUpDao;
        }
    }

    /**
     * Same double-checked pattern for the LocalDaoImpl kept in focusDao. The lock is the database
     * object itself and is shared by all nine accessors, so first-time creation of different DAOs
     * is serialised, but later calls never lock.
     */
    @Override
    public LocalStore localStore() {
        if (this.focusDao != null) {
            return this.focusDao;
        }
        synchronized (this) {
            if (this.focusDao == null) {
                this.focusDao = new LocalDaoImpl(this);
            }
            return this.focusDao;
        }
    }

    /**
     * Returns the DataSourceImpl cached in elementDao. Nothing in this class ever resets the
     * field, so every call after the first returns the same object.
     */
    @Override
    public Marker marker() {
        if (this.elementDao != null) {
            return this.elementDao;
        }
        synchronized (this) {
            if (this.elementDao == null) {
                this.elementDao = new DataSourceImpl(this);
            }
            return this.elementDao;
        }
    }

    /**
     * Returns the PqDao cached in pqDao. The DAO is built with this database as its argument, so
     * it is tied to this instance and its open helper.
     */
    @Override
    public PqLog pqLog() {
        if (this.pqDao != null) {
            return this.pqDao;
        }
        synchronized (this) {
            if (this.pqDao == null) {
                this.pqDao = new PqDao(this);
            }
            return this.pqDao;
        }
    }

    /**
     * Removes every row from all sixteen tables in one transaction, keeping the tables themselves,
     * then folds the write-ahead log into the main file and compacts it. assertNotMainThread
     * throws when this runs on the main thread unless the builder allowed main-thread queries.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        boolean supportsDeferForeignKeys = Build.VERSION.SDK_INT >= 21;
        try {
            if (!supportsDeferForeignKeys) {
                writableDatabase.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.beginTransaction();
            if (supportsDeferForeignKeys) {
                // With deferral, foreign key checks wait until commit, and by then every table is
                // empty, so no violation can remain whatever order the deletes run in.
                writableDatabase.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // Deleting `day` first also cascades away its focus, challenge and reflection rows
            // and, through reflection, its element rows, so the later DELETEs on those tables
            // usually find nothing left.
            writableDatabase.execSQL("DELETE FROM `day`");
            writableDatabase.execSQL("DELETE FROM `focus`");
            writableDatabase.execSQL("DELETE FROM `challenge`");
            writableDatabase.execSQL("DELETE FROM `reflection`");
            writableDatabase.execSQL("DELETE FROM `element`");
            writableDatabase.execSQL("DELETE FROM `schedule`");
            writableDatabase.execSQL("DELETE FROM `calendar`");
            writableDatabase.execSQL("DELETE FROM `pq`");
            writableDatabase.execSQL("DELETE FROM `power_points`");
            writableDatabase.execSQL("DELETE FROM `saboteurs`");
            writableDatabase.execSQL("DELETE FROM `powers`");
            writableDatabase.execSQL("DELETE FROM `gym`");
            // The remaining tables declare no foreign keys, so their order here has no effect on
            // the result.
            writableDatabase.execSQL("DELETE FROM `sync`");
            writableDatabase.execSQL("DELETE FROM `catch_ups`");
            writableDatabase.execSQL("DELETE FROM `pause_day`");
            writableDatabase.execSQL("DELETE FROM `catch_up_data`");
            // The transaction is marked successful only after all sixteen deletes run; if any
            // execSQL throws, endTransaction in the finally block rolls every delete back and the
            // exception still reaches the caller.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Enforcement is turned back on even when a delete failed, so the connection is never
            // left with foreign keys off on older devices.
            if (!supportsDeferForeignKeys) {
                writableDatabase.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // wal_checkpoint(FULL) copies the write-ahead log into the main database file. It is
            // issued as a query because it returns a result row, and the cursor is closed at once
            // since that row is not needed.
            Cursor cursor = writableDatabase.query("PRAGMA wal_checkpoint(FULL)");
            cursor.close();
            // VACUUM cannot run inside a transaction. If the caller wrapped this method in its own
            // transaction, endTransaction above only closed the nested level, inTransaction is
            // still true, and the vacuum is skipped.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    /**
     * Builds the tracker that notices writes to the listed tables and notifies observers of them.
     * The two empty maps mean there are no FTS shadow tables and no views to map onto base tables.
     * A table left out of this list would never trigger observer updates.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "day", "focus", "challenge", "reflection", "element", "schedule", "calendar", "pq", "power_points", "saboteurs", "powers", "gym", "sync", "catch_ups", "pause_day", "catch_up_data");
    }

    /**
     * Builds the SQLite open helper: a RoomOpenHelper with a delegate for schema version 20 plus
     * two hash strings, which on open are checked against the identity hash stored in
     * room_master_table, wrapped in the configuration the factory from the database config needs.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The version passed here is the schema version. A file at a lower version is upgraded
        // with the migrations in config, or dropped and recreated through dropAllTables and
        // createAllTables when destructive migration is allowed.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(20) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `day` (`_id` TEXT NOT NULL, `date` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`_id`, `date`))");
                // focus has the same primary key as its foreign key (day_id, date), so each day
                // row has at most one focus row, and deleting the day deletes it.
                db.execSQL("CREATE TABLE IF NOT EXISTS `focus` (`day_id` TEXT NOT NULL, `date` TEXT NOT NULL, `started_at` INTEGER NOT NULL, `completed_at` INTEGER NOT NULL, `value` TEXT, `dirty` INTEGER NOT NULL, PRIMARY KEY(`day_id`, `date`), FOREIGN KEY(`day_id`, `date`) REFERENCES `day`(`_id`, `date`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                db.execSQL("CREATE TABLE IF NOT EXISTS `challenge` (`_id` TEXT NOT NULL, `date` TEXT NOT NULL, `day_id` TEXT NOT NULL, `position` INTEGER NOT NULL, `started_at` INTEGER NOT NULL, `completed_at` INTEGER NOT NULL, `value` TEXT, `dirty` INTEGER NOT NULL, PRIMARY KEY(`_id`, `date`), FOREIGN KEY(`day_id`, `date`) REFERENCES `day`(`_id`, `date`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // challenge's primary key is (_id, date), which does not cover (day_id, date), so
                // this index serves the foreign key's cascade lookups and lookups of a day's
                // challenges.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_challenge_day_id_date` ON `challenge` (`day_id`, `date`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `reflection` (`day_id` TEXT NOT NULL, `date` TEXT NOT NULL, `completed_at` INTEGER NOT NULL, `value` TEXT, `dirty` INTEGER NOT NULL, PRIMARY KEY(`day_id`, `date`), FOREIGN KEY(`day_id`, `date`) REFERENCES `day`(`_id`, `date`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // element references reflection rather than day, which gives a two-level cascade:
                // deleting a day deletes its reflection, which deletes that reflection's elements.
                // While enforcement is on, an element row needs a reflection row with the same
                // day_id and date.
                db.execSQL("CREATE TABLE IF NOT EXISTS `element` (`_id` TEXT NOT NULL, `date` TEXT NOT NULL, `day_id` TEXT NOT NULL, `step_id` TEXT NOT NULL, `value` TEXT, `user_value` TEXT, `type` TEXT NOT NULL, `dirty` INTEGER NOT NULL, `survey` INTEGER NOT NULL, PRIMARY KEY(`_id`, `date`), FOREIGN KEY(`day_id`, `date`) REFERENCES `reflection`(`day_id`, `date`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_element_day_id_date` ON `element` (`day_id`, `date`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `schedule` (`date` TEXT NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`date`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `calendar` (`date` TEXT NOT NULL, `type` TEXT NOT NULL, `title` TEXT NOT NULL, `completed` INTEGER NOT NULL, PRIMARY KEY(`date`))");
                // In pq the text date may be null, but date_ms is required; pq_charge and
                // pq_muscle are the only REAL columns in the schema.
                db.execSQL("CREATE TABLE IF NOT EXISTS `pq` (`_id` TEXT NOT NULL, `value` TEXT, `date` TEXT, `pq_reps_diff` INTEGER NOT NULL, `date_ms` INTEGER NOT NULL, `pq_charge` REAL NOT NULL, `pq_muscle` REAL NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `power_points` (`_id` TEXT NOT NULL, `value` TEXT, `dirty` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `saboteurs` (`name` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`name`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `powers` (`name` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`name`))");
                // gym is the only table with an INTEGER primary key; the other keyed tables use
                // TEXT.
                db.execSQL("CREATE TABLE IF NOT EXISTS `gym` (`_id` INTEGER NOT NULL, `value` TEXT, PRIMARY KEY(`_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `sync` (`_id` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `catch_ups` (`date` TEXT NOT NULL, `target` TEXT NOT NULL, `caught_up_at` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`date`, `target`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `pause_day` (`date` TEXT NOT NULL, `next_day` TEXT, PRIMARY KEY(`date`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `catch_up_data` (`_id` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`_id`))");
                // room_master_table holds one row with id 42 that records the identity hash. That
                // string is identical to the first one passed to RoomOpenHelper, so whenever the
                // schema changes both must change together.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd8c64355fdb37008f1bd89ac1c26eaa0')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `day`");
                db.execSQL("DROP TABLE IF EXISTS `focus`");
                db.execSQL("DROP TABLE IF EXISTS `challenge`");
                db.execSQL("DROP TABLE IF EXISTS `reflection`");
                db.execSQL("DROP TABLE IF EXISTS `element`");
                db.execSQL("DROP TABLE IF EXISTS `schedule`");
                db.execSQL("DROP TABLE IF EXISTS `calendar`");
                db.execSQL("DROP TABLE IF EXISTS `pq`");
                db.execSQL("DROP TABLE IF EXISTS `power_points`");
                db.execSQL("DROP TABLE IF EXISTS `saboteurs`");
                db.execSQL("DROP TABLE IF EXISTS `powers`");
                db.execSQL("DROP TABLE IF EXISTS `gym`");
                db.execSQL("DROP TABLE IF EXISTS `sync`");
                db.execSQL("DROP TABLE IF EXISTS `catch_ups`");
                db.execSQL("DROP TABLE IF EXISTS `pause_day`");
                db.execSQL("DROP TABLE IF EXISTS `catch_up_data`");
                if (PIDatabase_Impl.this.mCallbacks != null) {
                    int _size = PIDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        PIDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                if (PIDatabase_Impl.this.mCallbacks != null) {
                    int _size = PIDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        PIDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                PIDatabase_Impl.this.mDatabase = db;
                db.execSQL("PRAGMA foreign_keys = ON");
                // The invalidation tracker is set up before user callbacks run, so writes those
                // callbacks make are already tracked.
                PIDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (PIDatabase_Impl.this.mCallbacks != null) {
                    int _size = PIDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        PIDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Runs before any migration and drops the triggers Room uses to keep FTS tables in
                // sync, so migrations can alter tables freely.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap<String, TableInfo.Column> _columnsDay = new HashMap<>(3);
                // Column arguments are name, SQL type, not-null flag, position in the primary key
                // (0 means not part of it) and default value (null means none). For example `_id`
                // at 1 and `date` at 2 give the key (_id, date), while `value` with false and 0 is
                // a nullable column outside the key.
                _columnsDay.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, 1));
                _columnsDay.put("date", new TableInfo.Column("date", "TEXT", true, 2, null, 1));
                _columnsDay.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysDay = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesDay = new HashSet<>(0);
                TableInfo _infoDay = new TableInfo("day", _columnsDay, _foreignKeysDay, _indicesDay);
                TableInfo _existingDay = TableInfo.read(db, "day");
                // equals compares the columns, foreign keys and indices together. A table missing
                // from the file reads back with no columns, so the check fails for it as well.
                if (!_infoDay.equals(_existingDay)) {
                    return new RoomOpenHelper.ValidationResult(false, "day(com.zenrivel.dataprovider.local.Day).\n Expected:\n" + _infoDay + "\n Found:\n" + _existingDay);
                }
                HashMap<String, TableInfo.Column> _columnsFocus = new HashMap<>(6);
                _columnsFocus.put("day_id", new TableInfo.Column("day_id", "TEXT", true, 1, null, 1));
                _columnsFocus.put("date", new TableInfo.Column("date", "TEXT", true, 2, null, 1));
                _columnsFocus.put("started_at", new TableInfo.Column("started_at", "INTEGER", true, 0, null, 1));
                _columnsFocus.put("completed_at", new TableInfo.Column("completed_at", "INTEGER", true, 0, null, 1));
                _columnsFocus.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
                _columnsFocus.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysFocus = new HashSet<>(1);
                // ForeignKey arguments are the parent table, the on-delete action, the on-update
                // action, the child columns and the parent columns, paired by position. They must
                // match the FOREIGN KEY clause in createAllTables, or a migrated file fails
                // validation.
                _foreignKeysFocus.add(new TableInfo.ForeignKey("day", "CASCADE", "NO ACTION", Arrays.asList("day_id", "date"), Arrays.asList("_id", "date")));
                HashSet<TableInfo.Index> _indicesFocus = new HashSet<>(0);
                TableInfo _infoFocus = new TableInfo("focus", _columnsFocus, _foreignKeysFocus, _indicesFocus);
                TableInfo _existingFocus = TableInfo.read(db, "focus");
                if (!_infoFocus.equals(_existingFocus)) {
                    return new RoomOpenHelper.ValidationResult(false, "focus(com.zenrivel.dataprovider.local.Focus).\n Expected:\n" + _infoFocus + "\n Found:\n" + _existingFocus);
                }
                HashMap<String, TableInfo.Column> _columnsChallenge = new HashMap<>(8);
                _columnsChallenge.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, 1));
                _columnsChallenge.put("date", new TableInfo.Column("date", "TEXT", true, 2, null, 1));
                _columnsChallenge.put("day_id", new TableInfo.Column("day_id", "TEXT", true, 0, null, 1));
                _columnsChallenge.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                _columnsChallenge.put("started_at", new TableInfo.Column("started_at", "INTEGER", true, 0, null, 1));
                _columnsChallenge.put("completed_at", new TableInfo.Column("completed_at", "INTEGER", true, 0, null, 1));
                _columnsChallenge.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
                _columnsChallenge.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysChallenge = new HashSet<>(1);
                _foreignKeysChallenge.add(new TableInfo.ForeignKey("day", "CASCADE", "NO ACTION", Arrays.asList("day_id", "date"), Arrays.asList("_id", "date")));
                HashSet<TableInfo.Index> _indicesChallenge = new HashSet<>(1);
                // The false flag marks the index as non-unique. Its column order (day_id, date)
                // must match the CREATE INDEX statement.
                _indicesChallenge.add(new TableInfo.Index("index_challenge_day_id_date", false, Arrays.asList("day_id", "date")));
                TableInfo _infoChallenge = new TableInfo("challenge", _columnsChallenge, _foreignKeysChallenge, _indicesChallenge);
                TableInfo _existingChallenge = TableInfo.read(db, "challenge");
                if (!_infoChallenge.equals(_existingChallenge)) {
                    return new RoomOpenHelper.ValidationResult(false, "challenge(com.zenrivel.dataprovider.local.Challenge).\n Expected:\n" + _infoChallenge + "\n Found:\n" + _existingChallenge);
                }
                HashMap<String, TableInfo.Column> _columnsReflection = new HashMap<>(5);
                _columnsReflection.put("day_id", new TableInfo.Column("day_id", "TEXT", true, 1, null, 1));
                _columnsReflection.put("date", new TableInfo.Column("date", "TEXT", true, 2, null, 1));
                _columnsReflection.put("completed_at", new TableInfo.Column("completed_at", "INTEGER", true, 0, null, 1));
                _columnsReflection.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
                _columnsReflection.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysReflection = new HashSet<>(1);
                _foreignKeysReflection.add(new TableInfo.ForeignKey("day", "CASCADE", "NO ACTION", Arrays.asList("day_id", "date"), Arrays.asList("_id", "date")));
                HashSet<TableInfo.Index> _indicesReflection = new HashSet<>(0);
                TableInfo _infoReflection = new TableInfo("reflection", _columnsReflection, _foreignKeysReflection, _indicesReflection);
                TableInfo _existingReflection = TableInfo.read(db, "reflection");
                if (!_infoReflection.equals(_existingReflection)) {
                    return new RoomOpenHelper.ValidationResult(false, "reflection(com.zenrivel.dataprovider.local.Reflection).\n Expected:\n" + _infoReflection + "\n Found:\n" + _existingReflection);
                }
                HashMap<String, TableInfo.Column> _columnsElement = new HashMap<>(9);
                _columnsElement.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, 1));
                _columnsElement.put("date", new TableInfo.Column("date", "TEXT", true, 2, null, 1));
                _columnsElement.put("day_id", new TableInfo.Column("day_id", "TEXT", true, 0, null, 1));
                _columnsElement.put("step_id", new TableInfo.Column("step_id", "TEXT", true, 0, null, 1));
                _columnsElement.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
                _columnsElement.put("user_value", new TableInfo.Column("user_value", "TEXT", false, 0, null, 1));
                _columnsElement.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                _columnsElement.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, null, 1));
                _columnsElement.put("survey", new TableInfo.Column("survey", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysElement = new HashSet<>(1);
                // Unlike focus, challenge and reflection, element's expected parent is reflection,
                // matching its FOREIGN KEY clause; both sides of the pairing use the names day_id
                // and date.
                _foreignKeysElement.add(new TableInfo.ForeignKey("reflection", "CASCADE", "NO ACTION", Arrays.asList("day_id", "date"), Arrays.asList("day_id", "date")));
                HashSet<TableInfo.Index> _indicesElement = new HashSet<>(1);
                _indicesElement.add(new TableInfo.Index("index_element_day_id_date", false, Arrays.asList("day_id", "date")));
                TableInfo _infoElement = new TableInfo("element", _columnsElement, _foreignKeysElement, _indicesElement);
                TableInfo _existingElement = TableInfo.read(db, "element");
                if (!_infoElement.equals(_existingElement)) {
                    return new RoomOpenHelper.ValidationResult(false, "element(com.zenrivel.dataprovider.local.Element).\n Expected:\n" + _infoElement + "\n Found:\n" + _existingElement);
                }
                HashMap<String, TableInfo.Column> _columnsSchedule = new HashMap<>(2);
                _columnsSchedule.put("date", new TableInfo.Column("date", "TEXT", true, 1, null, 1));
                _columnsSchedule.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysSchedule = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesSchedule = new HashSet<>(0);
                TableInfo _infoSchedule = new TableInfo("schedule", _columnsSchedule, _foreignKeysSchedule, _indicesSchedule);
                TableInfo _existingSchedule = TableInfo.read(db, "schedule");
                if (!_infoSchedule.equals(_existingSchedule)) {
                    return new RoomOpenHelper.ValidationResult(false, "schedule(com.zenrivel.dataprovider.local.ScheduledDay).\n Expected:\n" + _infoSchedule + "\n Found:\n" + _existingSchedule);
                }
                HashMap<String, TableInfo.Column> _columnsCalendar = new HashMap<>(4);
                _columnsCalendar.put("date", new TableInfo.Column("date", "TEXT", true, 1, null, 1));
                _columnsCalendar.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                _columnsCalendar.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                _columnsCalendar.put("completed", new TableInfo.Column("completed", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysCalendar = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesCalendar = new HashSet<>(0);
                TableInfo _infoCalendar = new TableInfo("calendar", _columnsCalendar, _foreignKeysCalendar, _indicesCalendar);
                TableInfo _existingCalendar = TableInfo.read(db, "calendar");
                if (!_infoCalendar.equals(_existingCalendar)) {
                    return new RoomOpenHelper.ValidationResult(false, "calendar(com.zenrivel.dataprovider.local.CalendarDay).\n Expected:\n" + _infoCalendar + "\n Found:\n" + _existingCalendar);
                }
                HashMap<String, TableInfo.Column> _columnsPq = new HashMap<>(8);
                _columnsPq.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, 1));
                _columnsPq.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
                _columnsPq.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, 1));
                _columnsPq.put("pq_reps_diff", new TableInfo.Column("pq_reps_diff", "INTEGER", true, 0, null, 1));
                // date_ms must be non-null while date above is nullable, so a migration that
                // loosens or tightens either column fails this check.
                _columnsPq.put("date_ms", new TableInfo.Column("date_ms", "INTEGER", true, 0, null, 1));
                _columnsPq.put("pq_charge", new TableInfo.Column("pq_charge", "REAL", true, 0, null, 1));
                _columnsPq.put("pq_muscle", new TableInfo.Column("pq_muscle", "REAL", true, 0, null, 1));
                _columnsPq.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysPq = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesPq = new HashSet<>(0);
                TableInfo _infoPq = new TableInfo("pq", _columnsPq, _foreignKeysPq, _indicesPq);
                TableInfo _existingPq = TableInfo.read(db, "pq");
                if (!_infoPq.equals(_existingPq)) {
                    return new RoomOpenHelper.ValidationResult(false, "pq(com.zenrivel.dataprovider.local.PQRecord).\n Expected:\n" + _infoPq + "\n Found:\n" + _existingPq);
                }
                HashMap<String, TableInfo.Column> _columnsPowerPoints = new HashMap<>(3);
                _columnsPowerPoints.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, 1));
                _columnsPowerPoints.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
                _columnsPowerPoints.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysPowerPoints = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesPowerPoints = new HashSet<>(0);
                TableInfo _infoPowerPoints = new TableInfo("power_points", _columnsPowerPoints, _foreignKeysPowerPoints, _indicesPowerPoints);
                TableInfo _existingPowerPoints = TableInfo.read(db, "power_points");
                if (!_infoPowerPoints.equals(_existingPowerPoints)) {
                    return new RoomOpenHelper.ValidationResult(false, "power_points(com.zenrivel.dataprovider.local.PowerPointsRecord).\n Expected:\n" + _infoPowerPoints + "\n Found:\n" + _existingPowerPoints);
                }
                HashMap<String, TableInfo.Column> _columnsSaboteurs = new HashMap<>(2);
                _columnsSaboteurs.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, 1));
                _columnsSaboteurs.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysSaboteurs = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesSaboteurs = new HashSet<>(0);
                TableInfo _infoSaboteurs = new TableInfo("saboteurs", _columnsSaboteurs, _foreignKeysSaboteurs, _indicesSaboteurs);
                TableInfo _existingSaboteurs = TableInfo.read(db, "saboteurs");
                if (!_infoSaboteurs.equals(_existingSaboteurs)) {
                    return new RoomOpenHelper.ValidationResult(false, "saboteurs(com.zenrivel.dataprovider.local.Saboteur).\n Expected:\n" + _infoSaboteurs + "\n Found:\n" + _existingSaboteurs);
                }
                HashMap<String, TableInfo.Column> _columnsPowers = new HashMap<>(2);
                _columnsPowers.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, 1));
                _columnsPowers.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysPowers = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesPowers = new HashSet<>(0);
                TableInfo _infoPowers = new TableInfo("powers", _columnsPowers, _foreignKeysPowers, _indicesPowers);
                TableInfo _existingPowers = TableInfo.read(db, "powers");
                if (!_infoPowers.equals(_existingPowers)) {
                    return new RoomOpenHelper.ValidationResult(false, "powers(com.zenrivel.dataprovider.local.SagePower).\n Expected:\n" + _infoPowers + "\n Found:\n" + _existingPowers);
                }
                HashMap<String, TableInfo.Column> _columnsGym = new HashMap<>(2);
                // The INTEGER type for gym's `_id` is part of the comparison; a migration that
                // gives it TEXT affinity is reported as a mismatch.
                _columnsGym.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsGym.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysGym = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesGym = new HashSet<>(0);
                TableInfo _infoGym = new TableInfo("gym", _columnsGym, _foreignKeysGym, _indicesGym);
                TableInfo _existingGym = TableInfo.read(db, "gym");
                if (!_infoGym.equals(_existingGym)) {
                    return new RoomOpenHelper.ValidationResult(false, "gym(com.zenrivel.dataprovider.local.Gym).\n Expected:\n" + _infoGym + "\n Found:\n" + _existingGym);
                }
                HashMap<String, TableInfo.Column> _columnsSync = new HashMap<>(2);
                _columnsSync.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, 1));
                // sync's `value` is NOT NULL, unlike most `value` columns in the schema;
                // catch_up_data has the same rule.
                _columnsSync.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysSync = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesSync = new HashSet<>(0);
                TableInfo _infoSync = new TableInfo("sync", _columnsSync, _foreignKeysSync, _indicesSync);
                TableInfo _existingSync = TableInfo.read(db, "sync");
                if (!_infoSync.equals(_existingSync)) {
                    return new RoomOpenHelper.ValidationResult(false, "sync(com.zenrivel.dataprovider.local.SyncData).\n Expected:\n" + _infoSync + "\n Found:\n" + _existingSync);
                }
                HashMap<String, TableInfo.Column> _columnsCatchUps = new HashMap<>(4);
                // catch_ups uses the composite key (date, target), with date at position 1 and
                // target at 2, so one row can exist per date and target pair.
                _columnsCatchUps.put("date", new TableInfo.Column("date", "TEXT", true, 1, null, 1));
                _columnsCatchUps.put("target", new TableInfo.Column("target", "TEXT", true, 2, null, 1));
                _columnsCatchUps.put("caught_up_at", new TableInfo.Column("caught_up_at", "INTEGER", true, 0, null, 1));
                _columnsCatchUps.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysCatchUps = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesCatchUps = new HashSet<>(0);
                TableInfo _infoCatchUps = new TableInfo("catch_ups", _columnsCatchUps, _foreignKeysCatchUps, _indicesCatchUps);
                TableInfo _existingCatchUps = TableInfo.read(db, "catch_ups");
                if (!_infoCatchUps.equals(_existingCatchUps)) {
                    return new RoomOpenHelper.ValidationResult(false, "catch_ups(com.zenrivel.dataprovider.local.CatchUp).\n Expected:\n" + _infoCatchUps + "\n Found:\n" + _existingCatchUps);
                }
                HashMap<String, TableInfo.Column> _columnsPauseDay = new HashMap<>(2);
                _columnsPauseDay.put("date", new TableInfo.Column("date", "TEXT", true, 1, null, 1));
                // next_day is nullable, so a pause_day row may have a date with no next day.
                _columnsPauseDay.put("next_day", new TableInfo.Column("next_day", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysPauseDay = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesPauseDay = new HashSet<>(0);
                TableInfo _infoPauseDay = new TableInfo("pause_day", _columnsPauseDay, _foreignKeysPauseDay, _indicesPauseDay);
                TableInfo _existingPauseDay = TableInfo.read(db, "pause_day");
                if (!_infoPauseDay.equals(_existingPauseDay)) {
                    return new RoomOpenHelper.ValidationResult(false, "pause_day(com.zenrivel.dataprovider.local.PauseDay).\n Expected:\n" + _infoPauseDay + "\n Found:\n" + _existingPauseDay);
                }
                HashMap<String, TableInfo.Column> _columnsCatchUpData = new HashMap<>(2);
                _columnsCatchUpData.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, 1));
                _columnsCatchUpData.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysCatchUpData = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesCatchUpData = new HashSet<>(0);
                TableInfo _infoCatchUpData = new TableInfo("catch_up_data", _columnsCatchUpData, _foreignKeysCatchUpData, _indicesCatchUpData);
                TableInfo _existingCatchUpData = TableInfo.read(db, "catch_up_data");
                if (!_infoCatchUpData.equals(_existingCatchUpData)) {
                    return new RoomOpenHelper.ValidationResult(false, "catch_up_data(com.zenrivel.dataprovider.local.CatchUpData).\n Expected:\n" + _infoCatchUpData + "\n Found:\n" + _existingCatchUpData);
                }
                // Reached only when all sixteen tables match their expected shape, which lets the
                // open proceed.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }
        }, "d8c64355fdb37008f1bd89ac1c26eaa0", "c52623e0c953a3a2694294f3fad137cb");
        // Wraps the RoomOpenHelper as the callback of a SupportSQLiteOpenHelper configuration
        // using the app context and the file name from the config. The factory from the config
        // builds the helper, which opens the file and runs the delegate's callbacks on the first
        // getWritableDatabase or getReadableDatabase call.
        SupportSQLiteOpenHelper.Configuration.Builder _sqliteBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _sqliteBuilder.name(config.name);
        _sqliteBuilder.callback(_openCallback);
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteBuilder.build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * Returns the CatchUpDaoImpl cached in powerPointsDao, created under the shared lock on the
     * first call only.
     */
    @Override
    public CatchUpDao catchUpDao() {
        if (this.powerPointsDao != null) {
            return this.powerPointsDao;
        }
        synchronized (this) {
            if (this.powerPointsDao == null) {
                this.powerPointsDao = new CatchUpDaoImpl(this);
            }
            return this.powerPointsDao;
        }
    }

    /**
     * Returns the GymDaoImpl cached in powerDao; concurrent first callers all receive the instance
     * built by whichever thread enters the lock first.
     */
    @Override
    public GymDao gymDao() {
        if (this.powerDao != null) {
            return this.powerDao;
        }
        synchronized (this) {
            if (this.powerDao == null) {
                this.powerDao = new GymDaoImpl(this);
            }
            return this.powerDao;
        }
    }

    /**
     * Returns the PowerPointDao cached in syncDao, built once with this database and reused
     * afterwards.
     */
    @Override
    public PowerPointsLog powerPointsLog() {
        if (this.syncDao != null) {
            return this.syncDao;
        }
        synchronized (this) {
            if (this.syncDao == null) {
                this.syncDao = new PowerPointDao(this);
            }
            return this.syncDao;
        }
    }

    /**
     * Returns the SaboteurDaoImpl cached in scheduleDao; the unlocked read serves every call after
     * the first.
     */
    @Override
    public SaboteurDao saboteurDao() {
        if (this.scheduleDao != null) {
            return this.scheduleDao;
        }
        synchronized (this) {
            if (this.scheduleDao == null) {
                this.scheduleDao = new SaboteurDaoImpl(this);
            }
            return this.scheduleDao;
        }
    }

    /**
     * Returns the PowerDaoImpl cached in saboteurDao, following the same double-checked creation
     * under the database lock as the other accessors.
     */
    @Override
    public PowerDao powerDao() {
        if (this.saboteurDao != null) {
            return this.saboteurDao;
        }
        synchronized (this) {
            if (this.saboteurDao == null) {
                this.saboteurDao = new PowerDaoImpl(this);
            }
            return this.saboteurDao;
        }
    }
}
