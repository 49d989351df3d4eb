/*
 * Remembers the last save time; needsSave holds before any save and once over five minutes have
 * passed.
 */
package de.alvotor.locationsaver;

public class AutoSaveManager {
    public static final long DURATION = 1000*60*5;

    private long lastSave = 0;

    public void currentlySaved() {
        lastSave = System.currentTimeMillis();
    }

    public boolean needsSave() {
        return (System.currentTimeMillis() - lastSave) > DURATION;
    }
}
