import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import support.MicroEmu;

/** J1 start (front page, rank record) and J2 main menu, each on a fresh MIDlet with its own statics. */
class MahjongStartTest {
    static final String RANK = "2024:03:05:----:--:--:----:--:--:----:--:--:----:--:--:1200:0:0:0:0:%d:0:0:0:0:0:-1:111:111:0";

    @BeforeEach
    void setUp() {
        MicroEmu.init(null);
        if (System.getProperty("microedition.locale") == null) {
            System.setProperty("microedition.locale", "en");
        }
    }

    static void putRecord(String store, String data) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        new DataOutputStream(bo).writeUTF(data);
        RecordStore rs = RecordStore.openRecordStore(store, true);
        rs.addRecord(bo.toByteArray(), 0, bo.size());
        rs.closeRecordStore();
    }

    @SuppressWarnings("unchecked")
    static MIDlet startFresh() throws Exception {
        return MicroEmu.start((Class<MIDlet>) MicroEmu.fresh("MJ"));
    }

    static Object stat(MIDlet m, String cls, String field) throws Exception {
        java.lang.reflect.Field f = m.getClass().getClassLoader().loadClass(cls).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Waits until the current screen is a List (the menu) and gives its entries. */
    static String[] menu(MIDlet m) throws Exception {
        for (int i = 0; i < 100 && !(MicroEmu.current(m) instanceof List); i++) {
            Thread.sleep(100);
        }
        List list = (List) MicroEmu.current(m);
        String[] entries = new String[list.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = list.getString(i);
        }
        assertEquals("Mahjong", list.getTitle());
        return entries;
    }

    @Test
    void startShowsFrontPageReadsRankThenMenu() throws Exception {
        putRecord("rankRms03c", String.format(RANK, 0));
        MIDlet m = startFresh();
        Displayable d = MicroEmu.current(m);
        assertEquals("GameCanvas", d.getClass().getName());
        assertEquals(1200, ((int[]) stat(m, "GameCanvas", "rankScores"))[0]);
        assertEquals("2024:03:05", ((String[]) stat(m, "GameCanvas", "rankNames"))[0]);
        // the front page (a flat placeholder) fills the screen while the start jingle plays
        int front = 0;
        for (int i = 0; i < 30 && front != 0x145a32; i++) {
            Thread.sleep(100);
            front = MicroEmu.screenshot().getRGB(120, 160) & 0xffffff;
        }
        assertEquals(0x145a32, front);
        assertEquals(java.util.Arrays.asList("New game", "High scores", "Help"), java.util.Arrays.asList(menu(m)));
    }

    @Test
    void menuOffersResumeWhenAGameIsSaved() throws Exception {
        putRecord("rankRms03c", String.format(RANK, 1));
        MIDlet m = startFresh();
        String[] entries = menu(m);
        assertEquals(java.util.Arrays.asList("Resume", "New game", "High scores", "Help"), java.util.Arrays.asList(entries));
        assertTrue((Boolean) stat(m, "GameCanvas", "wasPaused"));
    }
}
