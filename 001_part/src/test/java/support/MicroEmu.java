package support;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.FileRecordStoreManager;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

/** Headless MicroEmulator for tests: the 240x320 device without a window, RMS in memory or in a folder. */
public final class MicroEmu {
    public static final String DEVICE = "org/microemu/device/large/device.xml";
    private static final NoUiDisplayComponent screen = new NoUiDisplayComponent();
    private static Common common;
    /** The last URL a MIDlet asked the platform to open (MIDlet.platformRequest). */
    public static volatile String lastPlatformRequest;

    private MicroEmu() {
    }

    /** Sets the emulator up once per JVM; each call gives a fresh RMS (rmsDir null: in memory). */
    public static synchronized void init(final File rmsDir) {
        // Only the first call builds the emulator context and the device; later calls only swap
        // the record store.
        if (common == null) {
            EmulatorContext ctx = new EmulatorContext() {
                final InputMethod im = new J2SEInputMethod();
                final DeviceDisplay dd = new J2SEDeviceDisplay(this);
                final FontManager fm = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() { return screen; }
                public InputMethod getDeviceInputMethod() { return im; }
                public DeviceDisplay getDeviceDisplay() { return dd; }
                public FontManager getDeviceFontManager() { return fm; }
                // Resources resolve through this class, so the device description and the suite's
                // images come from the test classpath.
                public InputStream getResourceAsStream(String name) { return MicroEmu.class.getResourceAsStream(name); }
                // Records the URL and returns false, so no request ever tells the MIDlet it must
                // exit first.
                public boolean platformRequest(String url) { lastPlatformRequest = url; return false; }
            };
            common = new Common(ctx);
            try {
                // A device that fails to load is rethrown unchecked, so init needs no throws
                // clause.
                common.setDevice(DeviceImpl.create(ctx, MicroEmu.class.getClassLoader(), DEVICE, J2SEDevice.class));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Image.createImage(String) reads through the current MIDlet's class
            MIDletBridge.setCurrentMIDlet(new MIDlet() {
                protected void startApp() { }
                protected void pauseApp() { }
                protected void destroyApp(boolean unconditional) { }
            });
            // The placeholder MIDlet gets no context of its own; start sets a fresh one for each
            // real MIDlet.
            MIDletBridge.setThreadMIDletContext(null);
        }
        // A new manager on every call, so no records carry over from an earlier test; with a
        // folder, the records stay there to be preloaded or inspected.
        RecordStoreManager rms = rmsDir == null ? new MemoryRecordStoreManager() : new FileRecordStoreManager() {
            protected File getSuiteFolder() { return rmsDir; }
        };
        rms.init(common);
        common.setRecordStoreManager(rms);
    }

    /** Sets an application property (as the JAD or manifest would) for the MIDlets started after. */
    public static void appProperty(String name, String value) throws Exception {
        // Reads the private jad field by reflection. Call init first: while common is null,
        // reading the field throws.
        java.lang.reflect.Field f = Common.class.getDeclaredField("jad");
        f.setAccessible(true);
        ((java.util.jar.Manifest) f.get(common)).getMainAttributes().putValue(name, value);
    }

    /** Registers JSR-75 with its roots as the sub-folders of root; before the first FileSystemRegistry use. */
    public static void enableFileSystem(File root) {
        Map<String, String> props = new HashMap<>();
        // The trailing separator lets root names be appended as folder paths.
        props.put("fsRoot", root.getAbsolutePath() + "/");
        new org.microemu.cldc.file.FileSystem().registerImplementation(props);
    }

    /** Creates and starts a MIDlet as the host does. */
    public static <T extends MIDlet> T start(Class<T> cls) throws Exception {
        // A fresh context is set on this thread before the MIDlet's constructor runs.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        T midlet = cls.getDeclaredConstructor().newInstance();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        // startApp may only queue its setCurrent; the flush makes the first screen current before
        // this returns.
        flush(midlet);
        return midlet;
    }

    /** Waits until the event queue has run what was queued before (setCurrent is asynchronous). */
    public static void flush(MIDlet midlet) throws InterruptedException {
        // A marker runs after everything queued before it. The 10-second limit turns a hung event
        // thread into a test failure instead of a hang.
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() { done.countDown(); }
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("event queue stuck");
        }
    }

    /** Flushes until events queued by events (a setCurrent, the hide it brings) have run too. */
    public static void settle(MIDlet midlet) throws InterruptedException {
        // Each flush can run events that queue more. Four rounds cover the chains here; anything
        // deeper is not waited for.
        for (int i = 0; i < 4; i++) {
            flush(midlet);
        }
    }

    public static Displayable current(MIDlet midlet) throws InterruptedException {
        // Flushes first, so a setCurrent still pending is already visible.
        flush(midlet);
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Presses and releases a key on the current screen, as the device's keypad does. */
    public static void key(MIDlet midlet, int keyCode) throws InterruptedException {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
        settle(midlet);
    }

    /** Fires the command labelled so on the current screen (a List's select command too), as its soft key does. */
    public static void command(MIDlet midlet, String label) throws Exception {
        Displayable d = current(midlet);
        // getCommands is not public. Its result is copied, so adding the select command leaves the
        // screen's own commands untouched.
        java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        java.util.List<Object> cmds = new java.util.ArrayList<Object>((java.util.Vector<?>) m.invoke(d));
        if (d instanceof javax.microedition.lcdui.List) {
            // A List keeps its select command in a separate field, not among its commands.
            java.lang.reflect.Field f = javax.microedition.lcdui.List.class.getDeclaredField("selCommand");
            f.setAccessible(true);
            cmds.add(f.get(d));
        }
        for (Object c : cmds) {
            // The select command may be null. When labels repeat, the first match fires.
            if (c != null && label.equals(((Command) c).getLabel())) {
                MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction((Command) c, d);
                // A command that destroyed the MIDlet leaves no context, and flushing its display
                // would wait on a dead queue.
                if (MIDletBridge.getMIDletContext(midlet) != null) { // not destroyed by the command
                    settle(midlet);
                }
                return;
            }
        }
        throw new IllegalStateException("no command " + label + " on " + d);
    }

    /**
     * Loads a suite class anew, with its own copies of the suite's classes (so their statics start fresh);
     * javax.*, com.nokia.* and the host stay shared.
     */
    public static Class<?> fresh(String name) throws Exception {
        String file = name.replace('.', '/') + ".class";
        // Takes the classpath root that holds the class. For example, "file:/x/classes/a/B.class"
        // minus "a/B.class" gives "file:/x/classes/".
        String url = MicroEmu.class.getClassLoader().getResource(file).toString();
        URL root = new URL(url.substring(0, url.length() - file.length()));
        ClassLoader loader = new URLClassLoader(new URL[] {root}, MicroEmu.class.getClassLoader()) {
            // Child-first: the root is searched before the parent. Names starting with "java"
            // (which covers javax) and com.nokia. always go to the parent.
            protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(n)) {
                    // A class this loader already defined is reused, so each name has one class
                    // per loader.
                    Class<?> c = findLoadedClass(n);
                    if (c == null && !n.startsWith("java") && !n.startsWith("com.nokia.")) {
                        try {
                            c = findClass(n);
                        } catch (ClassNotFoundException e) {
                            c = null;
                        }
                    }
                    // Classes missing from the root, such as the emulator's own, fall back to the
                    // parent and stay shared.
                    return c != null ? c : super.loadClass(n, resolve);
                }
            }
        };
        return loader.loadClass(name);
    }

    /** The device screen as last painted. */
    public static BufferedImage screenshot() {
        // The headless component paints into a J2SE mutable image; the cast ties this to that
        // implementation.
        return (BufferedImage) ((J2SEMutableImage) screen.getDisplayImage()).getImage();
    }
}
