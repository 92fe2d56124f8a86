import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Reads and writes the entire save file using a single RMS record.
 */
public final class SaveManager {
    // main game reference
    private GameScreen game;
    // name of the record store
    private String recordName = "Game001";

    /**
     * Save manager constructor.
     *
     * @param game The main game object.
     */
    public SaveManager(GameScreen game) {
        this.game = game;
    }

    /**
     * Writes core character statistics into the save stream.
     *
     * @param output The DataOutputStream to write to.
     */
    private void writeCoreStats( DataOutputStream output) {
        // readCoreStats reads these same fields in the same order, so any field added, removed or
        // moved here must be changed there too.
        if (BattleScreen.integrityCheck15()) {
            return;
        }
        try {
            int statArrayLength = 3;

            // Layout is gold, then for each of the 3 stat indexes the 18 ints below: 55 ints, or
            // 220 bytes.
            output.writeInt(game.menu.menu.gold);
            for (int statIndex = 0; statIndex < statArrayLength; statIndex++) {
                output.writeInt(game.menu.menu.levels[statIndex]);
                output.writeInt(game.menu.menu.progress[statIndex]);
                output.writeInt(game.menu.menu.capacity[statIndex]);
                output.writeInt(game.menu.menu.hp[statIndex]);
                output.writeInt(game.menu.menu.maxHp[statIndex]);
                output.writeInt(game.menu.menu.mp[statIndex]);
                output.writeInt(game.menu.menu.maxMp[statIndex]);
                output.writeInt(game.menu.menu.spirit[statIndex]);
                output.writeInt(game.menu.menu.baseAttack[statIndex]);
                output.writeInt(game.menu.menu.baseDefense[statIndex]);
                output.writeInt(game.menu.menu.baseRate[statIndex]);
                output.writeInt(game.menu.menu.baseChance[statIndex]);
                output.writeInt(game.menu.menu.maxHpBonus[statIndex]);
                output.writeInt(game.menu.menu.maxMpBonus[statIndex]);
                output.writeInt(game.menu.menu.bonusAttack[statIndex]);
                output.writeInt(game.menu.menu.bonusDefense[statIndex]);
                output.writeInt(game.menu.menu.bonusRate[statIndex]);
                output.writeInt(game.menu.menu.bonusChance[statIndex]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores character attributes from the save stream.
     *
     * @param input The data input stream.
     */
    private void readCoreStats(DataInputStream input) {
        try {
            int statArrayLength = 3;

            game.menu.menu.gold = input.readInt();

            // Each of the 18 arrays needs at least 3 entries. A shorter one throws
            // ArrayIndexOutOfBoundsException, which the IOException catch does not handle.
            for (int statIndex = 0; statIndex < statArrayLength; statIndex++) {
                game.menu.menu.levels[statIndex] = input.readInt();
                game.menu.menu.progress[statIndex] = input.readInt();
                game.menu.menu.capacity[statIndex] = input.readInt();
                game.menu.menu.hp[statIndex] = input.readInt();
                game.menu.menu.maxHp[statIndex] = input.readInt();
                game.menu.menu.mp[statIndex] = input.readInt();
                game.menu.menu.maxMp[statIndex] = input.readInt();
                game.menu.menu.spirit[statIndex] = input.readInt();
                game.menu.menu.baseAttack[statIndex] = input.readInt();
                game.menu.menu.baseDefense[statIndex] = input.readInt();
                game.menu.menu.baseRate[statIndex] = input.readInt();
                game.menu.menu.baseChance[statIndex] = input.readInt();
                game.menu.menu.maxHpBonus[statIndex] = input.readInt();
                game.menu.menu.maxMpBonus[statIndex] = input.readInt();
                game.menu.menu.bonusAttack[statIndex] = input.readInt();
                game.menu.menu.bonusDefense[statIndex] = input.readInt();
                game.menu.menu.bonusRate[statIndex] = input.readInt();
                game.menu.menu.bonusChance[statIndex] = input.readInt();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bag's name table into the save stream.
     *
     * @param output The output stream.
     */
    private void writeNames(DataOutputStream output) {
        if (BattleScreen.integrityCheck1()) {
            return;
        }
        // There is no count prefix. readNames reads back as many strings as its own names array
        // holds, so the array length must be the same at save and load. Each entry takes 2 length
        // bytes plus its modified UTF-8 bytes, and a null entry makes writeUTF throw
        // NullPointerException.
        for (int nameIndex = 0; nameIndex < game.menu.bag.equipment.length; nameIndex++) {
            // The catch is inside the loop, so a failed entry is skipped and the remaining entries
            // are still attempted.
            try {
                output.writeUTF(game.menu.bag.equipment[nameIndex]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the bag's name table from the save stream.
     *
     * @param input The data input stream.
     */
    private void readNames(DataInputStream input) {
        for (int nameIndex = 0; nameIndex < game.menu.bag.equipment.length; nameIndex++) {
            try {
                // A failed read leaves this slot as it was, and the next iteration continues from
                // wherever the stream stopped.
                game.menu.bag.equipment[nameIndex] = input.readUTF();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes shop data into the save stream.
     *
     * @param output Output stream.
     */
    private void writeTables(DataOutputStream output) {
        if (BattleScreen.integrityCheck15()) {
            return;
        }
        try {
            // write the number of item slots
            for (int slotIndex = 0; slotIndex < game.menu.shop.learned.length; slotIndex++) {
                output.writeInt(game.menu.shop.learned[slotIndex]);
            }
            // Each entry writes 16 bytes. The loop bound is levels.length for all four arrays, so
            // bonuses, stats and prices need at least as many entries as levels.
            for (int tableIndex = 0; tableIndex < game.menu.shop.levels.length; tableIndex++) {
                output.writeInt(game.menu.shop.levels[tableIndex]);
                output.writeInt(game.menu.shop.bonuses[tableIndex]);
                output.writeInt(game.menu.shop.stats[tableIndex]);
                output.writeInt(game.menu.shop.prices[tableIndex]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads and restores shop information from the save stream.
     *
     * @param input Data input stream.
     */
    private void readTables(DataInputStream input) {
        if (BattleScreen.integrityCheck1()) {
            return;
        }
        try {
            // read quantities
            for (int slotIndex = 0; slotIndex < game.menu.shop.learned.length; slotIndex++) {
                game.menu.shop.learned[slotIndex] = input.readInt();
            }
            for (int tableIndex = 0; tableIndex < game.menu.shop.levels.length; tableIndex++) {
                game.menu.shop.levels[tableIndex] = input.readInt();
                game.menu.shop.bonuses[tableIndex] = input.readInt();
                game.menu.shop.stats[tableIndex] = input.readInt();
                game.menu.shop.prices[tableIndex] = input.readInt();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the inventory contents into the save stream.
     *
     * @param output Output stream.
     */
    private void writeList(DataOutputStream output) {
        if (BattleScreen.integrityCheck1()) {
            return;
        }
        try {
            // The count goes first so readList knows how many strings follow. Elements are stored
            // as toString() and come back as String objects.
            output.writeInt(game.menu.status.inventory.size());
            for (int itemIndex = 0; itemIndex < game.menu.status.inventory.size(); itemIndex++) {
                output.writeUTF(game.menu.status.inventory.elementAt(itemIndex).toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads and restores inventory information from the save stream.
     *
     * @param input Data input stream.
     */
    private void readList(DataInputStream input) {
        try {
            int itemCount = input.readInt();

            for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                // addElement appends, so entries already in the inventory are kept and the loaded
                // items follow them.
                game.menu.status.inventory.addElement(input.readUTF());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // rebuild menu once inventory is restored
        game.menu.status.refresh();
    }

    /**
     * Writes global setting data into the save stream.
     *
     * @param output Output stream.
     */
    private void writeSettings(DataOutputStream output) {
        // This block is a fixed 46 bytes: chapter, six booleans, volume and playTime, then 28
        // unlock flags. readSettings must read it in this exact order, and unlocked needs at least
        // 28 entries.
        try {
            output.writeInt(game.chapter);
            output.writeBoolean(game.keepHeroPosition);
            output.writeBoolean(game.gotSmithParcel);
            output.writeBoolean(game.map5Visited);
            output.writeBoolean(game.keepMapOffset);
            output.writeBoolean(game.finalStage);
            output.writeBoolean(game.npc4EventDone);
            output.writeInt(game.expRate);
            output.writeInt(game.playTime);
            for (int i = 0; i < 28; i++) {
                output.writeBoolean(game.openedBoxes[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the global setting data from the save stream.
     *
     * @param input Data input stream.
     */
    private void readSettings(DataInputStream input) {
        if (BattleScreen.integrityCheck15()) {
            return;
        }
        try {
            game.chapter = input.readInt();
            game.keepHeroPosition = input.readBoolean();
            game.gotSmithParcel = input.readBoolean();
            game.map5Visited = input.readBoolean();
            game.keepMapOffset = input.readBoolean();
            game.finalStage = input.readBoolean();
            game.npc4EventDone = input.readBoolean();
            game.expRate = input.readInt();
            game.playTime = input.readInt();
            for (int i = 0; i < 28; i++) {
                game.openedBoxes[i] = input.readBoolean();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves extra data to the save file.
     */
    public final void saveExtra() {
        if (BattleScreen.integrityCheck1()) {
            return;
        }
        RecordStore store = null;
        // Authmode 1 with writable true is RecordStore.AUTHMODE_ANY, so other MIDlet suites may
        // read and write this store. The record holds playTime, core stats, names, then the
        // inventory list.
        try {
            // open the record store, creating it if missing
            store = RecordStore.openRecordStore("xmj", true, 1, true);
            // the ByteArrayOutputStream writes sequential bytes to a memory buffer; the buffer size automatically increases
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // write play time
            dos.writeInt(game.playTime);
            // write character stats
            writeCoreStats(dos);
            // write name table
            writeNames(dos);
            // write inventory
            writeList(dos);
            // collect the written bytes
            byte[] buffer = baos.toByteArray();
            // first save adds the record, later saves overwrite record 1
            if (store.getNumRecords() == 0) {
                // Record IDs in a new store start at 1, so the first addRecord gets ID 1 and later
                // saves overwrite it with setRecord(1). This holds only while the store keeps that
                // single record.
                store.addRecord(buffer, 0, buffer.length);
            } else {
                store.setRecord(1, buffer, 0, buffer.length);
            }
            // close the streams; the store is closed below
            baos.close();
            dos.close();
        } catch (Exception e) {
            // Any exception is only printed, and the caller is not told the save failed.
            e.printStackTrace();
        } finally {
            closeStore(store);
        }
    }

    /**
     * Saves the game file.
     *
     * @return false if the save failed.
     */
    public final boolean saveGame() {

        RecordStore store = null;
        try {
            // The record holds settings, nine stage fields (27 bytes), hero hp, mp and maxHp (12
            // bytes), core stats, names, shop tables, then the inventory list. loadGame reads the
            // same sequence, so each write needs a read of the same width at the same position
            // there.
            store = RecordStore.openRecordStore(recordName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // write settings data
            writeSettings(dos);
            // write stage and hero state
            try {
                dos.writeInt(game.stage.sceneId);
                dos.writeInt(game.stage.sceneVariant);
                dos.writeInt(game.stage.posX);
                dos.writeInt(game.stage.posY);
                // writeByte keeps only the low 8 bits of mode, and the same applies to
                // moveDir below.
                dos.writeByte(game.stage.mode);
                dos.writeInt(game.stage.layerType);
                dos.writeBoolean(game.stage.flagAlt);
                dos.writeByte(game.stage.moveDir);
                dos.writeInt(game.stage.cameraOffset);
                // character current stats
                dos.writeInt(game.stageState.animator.getX());
                dos.writeInt(game.stageState.animator.getY());
                dos.writeInt(game.stageState.animator.getDirection());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // write menu data
            writeCoreStats(dos);
            // write name table
            writeNames(dos);
            // write merchant inventory
            writeTables(dos);
            // write inventory
            writeList(dos);
            // collect the written bytes
            byte[] buffer = baos.toByteArray();
            // first save adds the record, later saves overwrite record 1
            if (store.getNumRecords() == 0) {
                // This uses the same single-record rule as saveExtra: ID 1 is added once, then
                // overwritten.
                store.addRecord(buffer, 0, buffer.length);
            } else {
                store.setRecord(1, buffer, 0, buffer.length);
            }
            // close the streams; the store is closed below
            baos.close();
            dos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeStore(store);
        }
    }

    /**
     * Closes a record store opened here, also after a failed load or save.
     *
     * @param store The store, or null if it was not opened.
     */
    private void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the game file.
     */
    public final void loadGame() {
        RecordStore openSlotStore = null;
        try {
            // open the save store
            openSlotStore = RecordStore.openRecordStore(recordName, true);
            // the first record holds the save
            RecordEnumeration slotKeys = openSlotStore.enumerateRecords(null, null, false);
            // The store is created if missing, so on first run nextRecordId throws
            // InvalidRecordIDException. The outer catch prints it and nothing is loaded. With a
            // single record, enumeration order does not matter.
            byte[] buffer = openSlotStore.getRecord(slotKeys.nextRecordId());
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            DataInputStream dis = new DataInputStream(bais);
            // read settings data
            readSettings(dis);
            // read stage and hero state
            try {
                // These reads take the stage block written by saveGame position by position:
                // sceneId, sceneVariant, posX, posY, mode, layerType, flagAlt, moveDir,
                // cameraOffset, then the hero's x, y and direction.
                game.savedMapId = dis.readInt();
                game.savedEntry = dis.readInt();
                game.savedOffsetX = dis.readInt();
                game.savedOffsetY = dis.readInt();
                game.difficulty = dis.readByte();
                game.savedEventState = dis.readInt();
                game.savedEventActive = dis.readBoolean();
                // moveDir is skipped
                dis.readByte();
                game.savedNpcState = dis.readInt();
                game.savedHeroX = dis.readInt();
                game.savedHeroY = dis.readInt();
                game.savedHeroDir = dis.readInt();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // read menu data
            readCoreStats(dis);
            // read name table
            readNames(dis);
            // read merchant inventory
            readTables(dis);
            // read inventory
            readList(dis);
            bais.close();
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStore(openSlotStore);
        }
    }
}
