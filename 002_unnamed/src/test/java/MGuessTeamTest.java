import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.MicroEmu;

/** Music Game (002) multiplayer (J6): the team editor, the Team store's rules, a team's game, its high scores, Continue. */
class MGuessTeamTest {
    static final int LEFT = -6, RIGHT = -7, FIRE = -5, DOWN = -2;

    @TempDir
    File root;

    @AfterEach
    void tearDown() throws Exception {
        new MGuessGameTest().tearDown();
    }

    static Object get(MIDlet m, Object of, String field) throws Exception {
        return MGuessGameTest.get(m, of, field);
    }

    static String canvas(MIDlet m) throws Exception {
        return MGuessGameTest.canvas(m);
    }

    static Object editor(MIDlet m) throws Exception {
        return MGuessJobsTest.get(m, "PlaylistEditor", null, "instance");
    }

    static void keys(MIDlet m, int... codes) throws Exception {
        MGuessGameTest.keys(m, codes);
    }

    /** Opens the Options list of the soft key and picks its row, counted from the top. */
    static void option(MIDlet m, int row) throws Exception {
        keys(m, LEFT);
        for (int i = 0; i < row; i++) {
            keys(m, DOWN);
        }
        keys(m, FIRE);
    }

    /** Types the text into the name box shown and confirms it. */
    static void type(MIDlet m, String text) throws Exception {
        ((TextBox) MicroEmu.current(m)).setString(text);
        MicroEmu.command(m, "OK");
        Thread.sleep(320);
    }

    static void await(MIDlet m, int s) throws Exception {
        for (int i = 0; i < 400 && MGuessJobsTest.state(m) != s; i++) {
            Thread.sleep(50);
        }
        MGuessJobsTest.await(m, s);
    }

    static void team(String name, long createdAt, String... players) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        out.writeByte(1);
        out.writeUTF(name);
        out.writeLong(createdAt);
        out.writeByte(players.length);
        for (String p : players) {
            out.writeUTF(p);
        }
        RecordStore rs = RecordStore.openRecordStore("Team", true);
        rs.addRecord(bo.toByteArray(), 0, bo.size());
        rs.closeRecordStore();
    }

    /** The Team store as "id name:player,player", by record id. */
    static List<String> teams() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("Team", true);
        List<String> r = new ArrayList<>();
        RecordEnumeration en = rs.enumerateRecords(null, null, false);
        while (en.hasNextElement()) {
            int id = en.nextRecordId();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
            in.readByte();
            StringBuilder t = new StringBuilder(id + " " + in.readUTF() + ":");
            in.readLong();
            for (int n = in.readByte(), i = 0; i < n; i++) {
                t.append(i > 0 ? "," : "").append(in.readUTF());
            }
            r.add(t.toString());
        }
        rs.closeRecordStore();
        r.sort(null);
        return r;
    }

    /** From the menu: New game, Multiplayer; the team chooser (456) or, with no team yet, the new team's form (463). */
    static MIDlet toTeams() throws Exception {
        MIDlet m = MGuessJobsTest.toMenu();
        keys(m, LEFT, DOWN, LEFT);
        for (int i = 0; i < 60 && MGuessJobsTest.state(m) != 456 && MGuessJobsTest.state(m) != 463; i++) {
            Thread.sleep(50);
        }
        return m;
    }

    @Test
    void theEditorNamesANewTeamAndItsPlayersAndStoresIt() throws Exception {
        MicroEmu.init(null);
        MIDlet m = toTeams();
        await(m, 463);
        assertEquals("Team 1", get(m, get(m, editor(m), "selected"), "name"));
        option(m, 1); // Rename
        await(m, 466);
        type(m, "Reds");
        await(m, 468);
        assertEquals("ItemEditor", canvas(m));
        option(m, 0); // Rename Player 1
        await(m, 474);
        type(m, "Ann");
        await(m, 468);
        option(m, 2); // OK: Player 2 joins
        await(m, 484);
        keys(m, RIGHT); // no third player
        await(m, 487);
        assertEquals("Reds with 2 players saved.", get(m, MGuessJobsTest.canvas(m), "message"));
        assertEquals(Arrays.asList("1 Reds:Ann,Player 2"), teams());
        keys(m, LEFT);
        await(m, 102);
        assertEquals(1, get(m, get(m, editor(m), "selected"), "reserved"));
        assertEquals(true, get(m, editor(m), "loaded"));
    }

    @Test
    void storedTeamsAreChosenReplacedByNameAndDeleted() throws Exception {
        MicroEmu.init(null);
        team("Reds", 5, "Ann", "Bob");
        team("Blues", 5, "Cy", "Di", "Ed");
        MIDlet m = toTeams();
        await(m, 456);
        keys(m, -4); // the chooser's next team
        option(m, 0); // OK: play with it
        await(m, 102);
        assertEquals("Blues", get(m, get(m, editor(m), "selected"), "name"));
        keys(m, RIGHT);
        await(m, 456);
        // a new team under a stored name (any case) replaces that team after asking
        option(m, 1);
        await(m, 463);
        option(m, 1);
        await(m, 466);
        type(m, "reds");
        await(m, 472);
        assertEquals("Alert", MicroEmu.current(m).getClass().getSimpleName());
        MicroEmu.command(m, "No");
        await(m, 466);
        type(m, "reds");
        await(m, 472);
        MicroEmu.command(m, "Yes");
        await(m, 468);
        option(m, 1); // OK: Player 1
        await(m, 468);
        option(m, 2); // OK: Player 2
        await(m, 484);
        keys(m, LEFT); // another one
        await(m, 468);
        option(m, 2);
        await(m, 484);
        keys(m, RIGHT);
        await(m, 487);
        assertEquals(Arrays.asList("1 reds:Player 1,Player 2,Player 3", "2 Blues:Cy,Di,Ed"), teams());
        keys(m, LEFT);
        await(m, 102);
        keys(m, RIGHT);
        await(m, 456);
        // delete the team shown (reds, just played), asked first
        option(m, 2);
        await(m, 505);
        keys(m, RIGHT);
        await(m, 456);
        option(m, 2);
        await(m, 505);
        keys(m, LEFT);
        await(m, 495);
        assertEquals("Team deleted.", get(m, MGuessJobsTest.canvas(m), "message"));
        assertEquals(Arrays.asList("2 Blues:Cy,Di,Ed"), teams());
        await(m, 456);
        assertEquals(1, ((Object[]) get(m, editor(m), "entries")).length);
    }
}
