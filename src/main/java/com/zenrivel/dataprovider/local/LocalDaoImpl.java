package com.zenrivel.dataprovider.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Room DAO for the day tables (day, focus, challenge, reflection, element) and the schedule and
 * calendar tables, written by hand like the other *DaoImpl classes. Lookups take the date first
 * and then the id; updates take the id first and then the date, as LocalDataProvider calls them.
 */
public final class LocalDaoImpl implements LocalStore {
    private final RoomDatabase database;
    private final ValueConverter converters = new ValueConverter();

    private final EntityInsertionAdapter<Day> dayInserter;
    private final EntityInsertionAdapter<Focus> focusInserter;
    private final EntityInsertionAdapter<Challenge> challengeInserter;
    private final EntityInsertionAdapter<Reflection> reflectionInserter;
    private final EntityInsertionAdapter<Element> elementInserter;
    private final EntityInsertionAdapter<ScheduledDay> scheduleInserter;
    private final EntityInsertionAdapter<CalendarDay> calendarInserter;

    /**
     * Maps the row the cursor is on; query moves the cursor.
     */
    private interface RowReader<T> {
        T read(Cursor cursor);
    }

    /**
     * Each inserter's bind order must match its column list, because bindArgs numbers the
     * arguments from 1 in the order they are given.
     */
    public LocalDaoImpl(RoomDatabase database) {
        this.database = database;
        dayInserter = new EntityInsertionAdapter<Day>(database) {
            @Override
            public String createQuery() {
                // A row that clashes on a key replaces the stored one, so saving the same day
                // again overwrites it instead of failing.
                return "INSERT OR REPLACE INTO `day` (`_id`,`date`,`value`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Day value) {
                bindArgs(stmt, value.getId(), value.getDate(), converters.fromAudioItem(value.getValue()));
            }
        };
        focusInserter = new EntityInsertionAdapter<Focus>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `focus` (`day_id`,`date`,`started_at`,`completed_at`,`value`,`dirty`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Focus value) {
                bindArgs(stmt, value.getDayId(), value.getDate(), value.getStartedAt(), value.getCompletedAt(),
                        converters.fromAudioItem(value.getValue()), value.getDirty());
            }
        };
        challengeInserter = new EntityInsertionAdapter<Challenge>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `challenge` (`_id`,`date`,`day_id`,`position`,`started_at`,`completed_at`,`value`,`dirty`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Challenge value) {
                bindArgs(stmt, value.getId(), value.getDate(), value.getDayId(), value.getPosition(), value.getStartedAt(),
                        value.getCompletedAt(), converters.fromAudioItem(value.getValue()), value.getDirty());
            }
        };
        reflectionInserter = new EntityInsertionAdapter<Reflection>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `reflection` (`day_id`,`date`,`completed_at`,`value`,`dirty`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Reflection value) {
                bindArgs(stmt, value.getDayId(), value.getDate(), value.getCompletedAt(),
                        converters.fromAudioItem(value.getValue()), value.getDirty());
            }
        };
        elementInserter = new EntityInsertionAdapter<Element>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `element` (`_id`,`date`,`day_id`,`step_id`,`value`,`user_value`,`type`,`dirty`,`survey`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Element value) {
                bindArgs(stmt, value.getId(), value.getDate(), value.getDayId(), value.getStepId(),
                        converters.fromAudioItem(value.getValue()), value.getUserValue(), value.getType(),
                        value.getDirty(), value.getSurvey());
            }
        };
        scheduleInserter = new EntityInsertionAdapter<ScheduledDay>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `schedule` (`date`,`type`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ScheduledDay value) {
                bindArgs(stmt, value.getDate(), value.getType());
            }
        };
        calendarInserter = new EntityInsertionAdapter<CalendarDay>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `calendar` (`date`,`type`,`title`,`completed`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CalendarDay value) {
                bindArgs(stmt, value.getDate(), value.getType(), value.getTitle(), value.getCompleted());
            }
        };
    }

    // Binds each argument at its position; booleans are stored as 1 or 0, as in the other DAOs.
    private static void bindArgs(SupportSQLiteProgram program, Object... args) {
        // SQLite parameters are 1-based, hence i + 1.
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                program.bindNull(i + 1);
            } else if (arg instanceof Boolean) {
                // Bound as 1 or 0, so WHERE dirty=? with true matches the rows stored as 1.
                program.bindLong(i + 1, ((Boolean) arg) ? 1L : 0L);
            } else if (arg instanceof Number) {
                // Every Number is bound as a long, so a Float or Double loses its fraction (2.7 is
                // bound as 2).
                program.bindLong(i + 1, ((Number) arg).longValue());
            } else {
                program.bindString(i + 1, arg.toString());
            }
        }
    }

    private <T> List<T> query(String sql, RowReader<T> reader, Object... args) {
        // The argument count must equal the number of ? in sql. The pooled query is returned by
        // release() in the finally block.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, args.length);
        bindArgs(query, args);
        // Room's check against running this blocking call inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        // false means the cursor is read directly, not copied first.
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // getCount sizes the list to the number of rows.
            List<T> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(reader.read(cursor));
            }
            return result;
        } finally {
            // Runs even when a reader throws, so the cursor is closed and the pooled query goes
            // back.
            cursor.close();
            query.release();
        }
    }

    private void execute(String sql, Object... args) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = database.compileStatement(sql);
        bindArgs(stmt, args);
        // setTransactionSuccessful is reached only when the update did not throw; otherwise
        // endTransaction rolls the change back.
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private <T> long insert(EntityInsertionAdapter<T> inserter, T value) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Returns the row id of the written row.
            long id = inserter.insertAndReturnId(value);
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }

    private <T> List<Long> insertAll(EntityInsertionAdapter<T> inserter, Collection<? extends T> values) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // All rows go in one transaction, so one failing row rolls back the whole list.
            List<Long> ids = inserter.insertAndReturnIdsList(values);
            database.setTransactionSuccessful();
            return ids;
        } finally {
            database.endTransaction();
        }
    }

    private static <T> T first(List<T> rows) {
        // Null when no row matched; only the first of several is returned.
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static String text(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws for a column the result lacks, instead of reading index -1.
        return cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, column));
    }

    private static long number(Cursor cursor, String column) {
        // getLong of a NULL column gives 0, so an unset started_at or completed_at reads as 0.
        return cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, column));
    }

    private static boolean flag(Cursor cursor, String column) {
        // Any non-zero value reads as true.
        return cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, column)) != 0;
    }

    private final RowReader<Day> dayReader = c -> new Day(text(c, "_id"), text(c, "date"),
            converters.toAudioItem(text(c, "value")));

    private final RowReader<Focus> focusReader = c -> new Focus(text(c, "day_id"), text(c, "date"),
            number(c, "started_at"), number(c, "completed_at"), converters.toAudioItem(text(c, "value")), flag(c, "dirty"));

    /**
     * position is narrowed to int.
     */
    private final RowReader<Challenge> challengeReader = c -> new Challenge(text(c, "_id"), text(c, "date"),
            text(c, "day_id"), (int) number(c, "position"), number(c, "started_at"), number(c, "completed_at"),
            converters.toAudioItem(text(c, "value")), flag(c, "dirty"));

    private final RowReader<Reflection> reflectionReader = c -> new Reflection(text(c, "day_id"), text(c, "date"),
            number(c, "completed_at"), converters.toAudioItem(text(c, "value")), flag(c, "dirty"));

    private final RowReader<Element> elementReader = c -> new Element(text(c, "_id"), text(c, "date"),
            text(c, "day_id"), text(c, "step_id"), converters.toAudioItem(text(c, "value")), text(c, "user_value"),
            text(c, "type"), flag(c, "dirty"), flag(c, "survey"));

    private final RowReader<ScheduledDay> scheduleReader = c -> new ScheduledDay(text(c, "date"), text(c, "type"));

    private final RowReader<CalendarDay> calendarReader = c -> new CalendarDay(text(c, "date"), text(c, "type"),
            text(c, "title"), flag(c, "completed"));

    // Only the calendar is cleared: it is refilled page by page from the server's day list.
    @Override
    public void clearAll() {
        execute("DELETE FROM calendar");
    }

    @Override
    public Challenge[] getChallenges(String date, String dayId) {
        // ORDER BY position keeps the challenges in the day's order.
        return query("SELECT * FROM challenge WHERE date=? AND day_id=? ORDER BY position", challengeReader, date, dayId)
                .toArray(new Challenge[0]);
    }

    @Override
    public Challenge[] getChallengesFor(String date) {
        return query("SELECT * FROM challenge WHERE date=? ORDER BY position", challengeReader, date)
                .toArray(new Challenge[0]);
    }

    @Override
    public Challenge getChallenge(String id, String date) {
        // Matched on both id and date, like the challenge updates below.
        return first(query("SELECT * FROM challenge WHERE _id=? AND date=?", challengeReader, id, date));
    }

    @Override
    public long insertChallenge(Challenge challenge) {
        return insert(challengeInserter, challenge);
    }

    @Override
    public Challenge[] getDirtyChallenges(boolean dirty) {
        // dirty is bound as 1 or 0.
        return query("SELECT * FROM challenge WHERE dirty=?", challengeReader, dirty).toArray(new Challenge[0]);
    }

    @Override
    public void setChallengeCompleted(String id, String date, long completedAt, boolean dirty) {
        // The arguments follow the ? order: the new values, then the id, then the date.
        execute("UPDATE challenge SET completed_at=?, dirty=? WHERE _id=? AND date=?", completedAt, dirty, id, date);
    }

    @Override
    public void setChallengeStarted(String id, String date, long startedAt, boolean dirty) {
        execute("UPDATE challenge SET started_at=?, dirty=? WHERE _id=? AND date=?", startedAt, dirty, id, date);
    }

    @Override
    public void clearChallengeDirtyFlag(String id, String date, boolean dirty) {
        execute("UPDATE challenge SET dirty=? WHERE _id=? AND date=?", dirty, id, date);
    }

    @Override
    public Focus getFocus(String date, String dayId) {
        return first(query("SELECT * FROM focus WHERE date=? AND day_id=?", focusReader, date, dayId));
    }

    @Override
    public long insertFocus(Focus focus) {
        return insert(focusInserter, focus);
    }

    @Override
    public Focus[] getDirtyFocuses(boolean dirty) {
        return query("SELECT * FROM focus WHERE dirty=?", focusReader, dirty).toArray(new Focus[0]);
    }

    @Override
    public void setFocusCompleted(String dayId, String date, long completedAt, boolean dirty) {
        execute("UPDATE focus SET completed_at=?, dirty=? WHERE day_id=? AND date=?", completedAt, dirty, dayId, date);
    }

    @Override
    public void setFocusStarted(String dayId, String date, long startedAt, boolean dirty) {
        execute("UPDATE focus SET started_at=?, dirty=? WHERE day_id=? AND date=?", startedAt, dirty, dayId, date);
    }

    @Override
    public void clearFocusDirtyFlag(String dayId, String date, boolean dirty) {
        execute("UPDATE focus SET dirty=? WHERE day_id=? AND date=?", dirty, dayId, date);
    }

    @Override
    public Reflection getReflection(String date, String dayId) {
        return first(query("SELECT * FROM reflection WHERE date=? AND day_id=?", reflectionReader, date, dayId));
    }

    @Override
    public long insertReflection(Reflection reflection) {
        return insert(reflectionInserter, reflection);
    }

    @Override
    public Reflection[] getDirtyReflections(boolean dirty) {
        return query("SELECT * FROM reflection WHERE dirty=?", reflectionReader, dirty).toArray(new Reflection[0]);
    }

    @Override
    public void setReflectionCompleted(String dayId, String date, long completedAt, boolean dirty) {
        execute("UPDATE reflection SET completed_at=?, dirty=? WHERE day_id=? AND date=?", completedAt, dirty, dayId, date);
    }

    @Override
    public void setReflectionDirty(String dayId, String date, boolean dirty) {
        execute("UPDATE reflection SET dirty=? WHERE day_id=? AND date=?", dirty, dayId, date);
    }

    @Override
    public void clearReflectionDirtyFlag(String dayId, String date, boolean dirty) {
        execute("UPDATE reflection SET dirty=? WHERE day_id=? AND date=?", dirty, dayId, date);
    }

    @Override
    public List<Long> insertSessions(List<CalendarDay> sessions) {
        // Each page of days is written as one transaction.
        return insertAll(calendarInserter, sessions);
    }

    @Override
    public CalendarDay[] getSessions() {
        return query("SELECT * FROM calendar", calendarReader).toArray(new CalendarDay[0]);
    }

    @Override
    public void setCalendarDayCompleted(String date, boolean completed) {
        // Touches every calendar row of that date.
        execute("UPDATE calendar SET completed=? WHERE date=?", completed, date);
    }

    @Override
    public List<Long> insertWorkouts(ArrayList<ScheduledDay> workouts) {
        return insertAll(scheduleInserter, workouts);
    }

    @Override
    public ScheduledDay getWorkout(String date) {
        return first(query("SELECT * FROM schedule WHERE date=?", scheduleReader, date));
    }

    @Override
    public long insertElement(Element element) {
        return insert(elementInserter, element);
    }

    @Override
    public Element[] getElements(String date, String stepId) {
        return query("SELECT * FROM element WHERE date=? AND step_id=?", elementReader, date, stepId)
                .toArray(new Element[0]);
    }

    @Override
    public Element[] getElementsOfDay(String date, String dayId) {
        return query("SELECT * FROM element WHERE date=? AND day_id=?", elementReader, date, dayId)
                .toArray(new Element[0]);
    }

    @Override
    public void updateElement(String id, String date, String value, boolean dirty) {
        // Only the user's answer and the dirty flag change; the value column keeps what was
        // inserted.
        execute("UPDATE element SET user_value=?, dirty=? WHERE _id=? AND date=?", value, dirty, id, date);
    }

    @Override
    public Element[] getDirtyElements(String date, boolean dirty) {
        // Limited to one date, unlike the dirty queries of the other tables.
        return query("SELECT * FROM element WHERE date=? AND dirty=?", elementReader, date, dirty)
                .toArray(new Element[0]);
    }

    @Override
    public void clearElementsDirtyFlag(String dayId, String date, boolean dirty) {
        // Sets the flag on every element of that day at once.
        execute("UPDATE element SET dirty=? WHERE day_id=? AND date=?", dirty, dayId, date);
    }

    @Override
    public long insertDay(Day day) {
        return insert(dayInserter, day);
    }

    @Override
    public Day getDay(String date) {
        // Only the first row of the date is returned.
        return first(query("SELECT * FROM day WHERE date=?", dayReader, date));
    }

    // The focus, challenge, reflection and element rows of that date go with it (ON DELETE CASCADE).
    @Override
    public void deleteDay(String date) {
        execute("DELETE FROM day WHERE date=?", date);
    }
}
