import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The three record stores: RMS_Public_XK2 record 1 holds the progress all heroes share,
 * RMS_Role_XK2 record s the hero of slot s, RMS_Level_XK2 record s that slot's stage state.
 * An empty (zero-length) record is an empty slot.
 */
public final class SaveManager {

	private static final String EMPTY = "\u7a7a\u5b58\u6863";

	public static int currentSlot = 1;

	public static ForgeData[] records = new ForgeData[3];

	// Filled from the start so the slot list can draw before loadAll.
	public static String[] slotLabels = { EMPTY, EMPTY, EMPTY };

	public static void save(String store, int slot) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			if (store.equals("RMS_Public_XK2")) {
				slot = 1;
				for (int i = 0; i < 5; i++)
					out.write(FrameManager.stageUnlocks[i]);
				for (int i = 0; i < 15; i++)
					out.writeInt(FrameManager.chapterStars[i]);
				for (int i = 0; i < 35; i++)
					out.writeInt(FrameManager.battleStars[i]);
				for (int i = 0; i < 4; i++)
					out.writeInt(RewardManager.stats[i]);
				for (int i = 0; i < 18; i++)
					out.writeBoolean(RewardManager.achieved[i]);
				for (int i = 0; i < 3; i++)
					out.writeBoolean(Billing.giftClaimed[i]);
			} else if (Game.heroes[0] == null) {
				// No session in play (resetSession ran): keep what the slot holds.
				return;
			} else if (store.equals("RMS_Role_XK2")) {
				Game.heroes[0].write(out);
			} else {
				out.writeInt(Game.stageIndex);
				for (int i = 0; i < 12; i++)
					out.writeShort(FrameManager.bonusStats[i]);
				out.writeBoolean(GameData.setBonusActive);
				writeItems(out, Warehouse.storedItems);
				writeItems(out, Warehouse.storedEquipment);
			}
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(store, true);
			try {
				// setRecord needs the id to exist, so the ids up to the slot are added empty first.
				while (rs.getNextRecordID() <= slot)
					rs.addRecord(new byte[0], 0, 0);
				rs.setRecord(slot, data, 0, data.length);
			} finally {
				rs.closeRecordStore();
			}
			// The slot list shows a snapshot of what was stored, not the live hero.
			if (store.equals("RMS_Role_XK2"))
				setRecord(slot, ForgeData.read(new DataInputStream(new ByteArrayInputStream(data))));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadAll() {
		DataInputStream in = open("RMS_Public_XK2", 1);
		try {
			if (in == null) {
				// First start: chapter 0 open with its battle 0.
				FrameManager.stageUnlocks[0][0] = 1;
			} else {
				for (int i = 0; i < 5; i++)
					in.readFully(FrameManager.stageUnlocks[i]);
				for (int i = 0; i < 15; i++)
					FrameManager.chapterStars[i] = in.readInt();
				for (int i = 0; i < 35; i++)
					FrameManager.battleStars[i] = in.readInt();
				for (int i = 0; i < 4; i++)
					RewardManager.stats[i] = in.readInt();
				for (int i = 0; i < 18; i++)
					RewardManager.achieved[i] = in.readBoolean();
				for (int i = 0; i < 3; i++)
					Billing.giftClaimed[i] = in.readBoolean();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int s = 1; s <= 3; s++)
			setRecord(s, loadRole(s));
	}

	/** A fresh hero read from role record slot, or null when the slot is empty. */
	public static ForgeData loadRole(int slot) {
		DataInputStream in = open("RMS_Role_XK2", slot);
		try {
			return in == null ? null : ForgeData.read(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void loadLevel(int slot) {
		DataInputStream in = open("RMS_Level_XK2", slot);
		if (in == null)
			return;
		try {
			Game.stageIndex = in.readInt();
			for (int i = 0; i < 12; i++)
				FrameManager.bonusStats[i] = in.readShort();
			GameData.setBonusActive = in.readBoolean();
			Warehouse.storedItems = readItems(in);
			Warehouse.storedEquipment = readItems(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void deleteSlot(int slot) {
		try {
			for (int k = 0; k < 2; k++) {
				RecordStore rs = RecordStore.openRecordStore(k == 0 ? "RMS_Role_XK2" : "RMS_Level_XK2", true);
				try {
					if (rs.getNextRecordID() > slot)
						rs.setRecord(slot, new byte[0], 0, 0);
				} finally {
					rs.closeRecordStore();
				}
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		setRecord(slot, null);
	}

	/** Per item: data[0..7] then bonus[0..7], 16 shorts, after a count. */
	public static void writeItems(DataOutputStream out, Hashtable table) throws IOException {
		out.writeShort(table.size());
		for (Enumeration e = table.elements(); e.hasMoreElements();) {
			ItemData item = (ItemData) e.nextElement();
			for (int i = 0; i < 16; i++)
				out.writeShort(i < 8 ? item.data[i] : item.bonus[i - 8]);
		}
	}

	public static Hashtable readItems(DataInputStream in) throws IOException {
		Hashtable table = new Hashtable();
		for (int n = in.readShort(); n > 0; n--) {
			short[] v = new short[16];
			for (int i = 0; i < 16; i++)
				v[i] = in.readShort();
			// create sets up the arrays; the stored values then replace its defaults.
			ItemData item = ItemData.create(v[0], v[1]);
			System.arraycopy(v, 0, item.data, 0, 8);
			System.arraycopy(v, 8, item.bonus, 0, 8);
			table.put(String.valueOf(item.getKey()), item);
		}
		return table;
	}

	private static void setRecord(int slot, ForgeData hero) {
		records[slot - 1] = hero;
		slotLabels[slot - 1] = hero == null ? EMPTY : FrameManager.classNames[hero.params[20]] + " Lv"
				+ hero.params[0];
	}

	/** The record as a stream, or null when the store, the record or its data is missing. */
	private static DataInputStream open(String store, int slot) {
		byte[] data = null;
		try {
			RecordStore rs = RecordStore.openRecordStore(store, false);
			try {
				if (rs.getNextRecordID() > slot)
					data = rs.getRecord(slot);
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreNotFoundException e) {
			// Nothing saved yet: the defaults stay.
			return null;
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return data == null || data.length == 0 ? null : new DataInputStream(new ByteArrayInputStream(data));
	}
}
