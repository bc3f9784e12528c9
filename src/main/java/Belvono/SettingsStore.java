/*
 * Each read or write opens the store, seeds it on first use, touches one record and closes it
 * again, so no handle stays open between calls. The seeded defaults are all three toggles on and
 * city 12. A toggle reads as enabled only when its record parses to exactly 1. A failed read
 * returns 0, which disables a toggle and gives city 0. The setters report whether the write
 * succeeded.
 */
package Belvono;

import javax.microedition.rms.RecordStore;

/**
 * Keeps three alarm toggles and the city as decimal-text records 1 to 4 in the "Setting" record
 * store. The constructor loads them into app.checked and app.city.
 */
public final class SettingsStore {
    /**
     * Holds only the handle of the call in progress, so closeStore can close it after a failure.
     */
    private RecordStore store;
    Helal app;

    public SettingsStore(Helal app) {
        this.app = app;
        this.app.checked[0] = readSetting(1) == 1;
        this.app.checked[1] = readSetting(2) == 1;
        this.app.checked[2] = readSetting(3) == 1;
        this.app.city = readSetting(4);
    }

    private boolean writeSetting(int value, int recordIndex) {
        try {
            // Seeding order matters: record IDs start at 1 in the order added, so the three
            // toggles get 1 to 3 and the city gets 4.
            this.store = RecordStore.openRecordStore("Setting", true);
            if (this.store.getNumRecords() == 0) {
                this.store.addRecord("1".getBytes(), 0, "1".getBytes().length);
                this.store.addRecord("1".getBytes(), 0, "1".getBytes().length);
                this.store.addRecord("1".getBytes(), 0, "1".getBytes().length);
                this.store.addRecord("12".getBytes(), 0, "12".getBytes().length);
            }
            // The value is stored as decimal text, for example city 7 as "7".
            this.store.setRecord(recordIndex, ("" + value).getBytes(), 0, ("" + value).getBytes().length);
            this.store.closeRecordStore();
            return true;
        } catch (Exception err) {
            err.printStackTrace();
            closeStore();
            return false;
        }
    }

    private int readSetting(int recordIndex) {
        try {
            this.store = RecordStore.openRecordStore("Setting", true);
            if (this.store.getNumRecords() == 0) {
                this.store.addRecord("1".getBytes(), 0, "1".getBytes().length);
                this.store.addRecord("1".getBytes(), 0, "1".getBytes().length);
                this.store.addRecord("1".getBytes(), 0, "1".getBytes().length);
                this.store.addRecord("12".getBytes(), 0, "12".getBytes().length);
            }
            // The cast keeps only the low 16 bits; for example, a stored "70000" reads back as
            // 4464.
            int value = (short) Integer.parseInt(new String(this.store.getRecord(recordIndex)));
            this.store.closeRecordStore();
            return value;
        } catch (Exception err) {
            err.printStackTrace();
            closeStore();
            return 0;
        }
    }

    /**
     * Closes the store that a failed read or write left open; one already closed stays so.
     */
    private void closeStore() {
        try {
            this.store.closeRecordStore();
        } catch (Exception err) {
        }
    }

    /**
     * An enabled slot is stored as 1 and a disabled one as 0, matching the == 1 test in the
     * constructor.
     */
    public final boolean setAlarmSlot1(boolean enabled) {
        if (enabled) {
            return writeSetting(1, 1);
        }
        return writeSetting(0, 1);
    }

    public final boolean setAlarmSlot2(boolean enabled) {
        if (enabled) {
            return writeSetting(1, 2);
        }
        return writeSetting(0, 2);
    }

    public final boolean setAlarmSlot3(boolean enabled) {
        if (enabled) {
            return writeSetting(1, 3);
        }
        return writeSetting(0, 3);
    }

    /**
     * Any int can be stored here, but reading it back truncates it to 16 bits.
     */
    public final boolean setStoredCity(int city) {
        return writeSetting(city, 4);
    }
}
