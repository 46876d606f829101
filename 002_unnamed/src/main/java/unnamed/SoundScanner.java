/*
 * Collects URLs of sound files whose extensions match the configured formats and offers each one
 * to MusicLibrary.addTrack through playFile, which counts the accepted files in playedCount.
 * scanTopLevel lists only the direct children of each root. browse first walks the folders at
 * random for up to 20 seconds, noting folders that hold more than one supported file, and can then
 * fall back to collectCandidates and playCandidates. These steps share the fields paths,
 * connection, currentPath, candidates, directories, lastResult and playedCount, so a run needs one
 * of the two entry points to set them up first. Every loop polls the worker's cancel flag, which
 * cancel() sets.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemListener;

/**
 * Picks sound files from the configured roots and hands them to the library one at a time, in
 * random order, until maxCount are accepted, the worker signals a stop, or the library returns -5.
 */
public final class SoundScanner implements FileSystemListener
{
    private EventLoop worker;
    private AppController controller;

    /**
     * paths is the working list of roots, and entries are removed from it when they prove missing
     * or empty; candidates holds the URLs waiting to be offered; directories keeps, across runs,
     * the URLs of folders where the walk found at least two supported files.
     */
    private Vector paths, candidates, directories;
    private String[] roots;

    /**
     * The connection of the random walk; closeConnection sets it to null only when close succeeds.
     */
    private FileConnection connection;
    private String currentPath;
    private String baseUrl;
    private String[] extensions;

    private long startTime;
    private Random random;

    private MusicLibrary library;

    private int maxCount;
    /**
     * Reset to 0 at the start of each run, whereas attempts counts results 0 and -1 across all
     * runs and is never reset here.
     */
    private int playedCount;
    public int attempts;
    public byte lastResult;

    public SoundScanner(AppController g, String[] paths, int count, MusicLibrary pl, EventLoop t)
    {
        controller = g;
        roots = paths;
        maxCount = count;
        library = pl;
        worker = t;
        maxCount = count;
        // isSupported upper-cases each file name before comparing, so only extensions written in
        // upper case can ever match.
        extensions = controller.settings.getSupportedFormats();
        directories = new Vector();
        random = new Random();
    }

    /**
     * Returns the number of files accepted in this run, or 0 when there are no roots.
     */
    public final int scanTopLevel()
    {
        if (roots != null && roots.length > 0) {
            setPaths(roots, false);
            if (paths == null) {
                return 0;
            }
            playedCount = 0;
            if (candidates == null) {
                candidates = new Vector();
            } else {
                candidates.removeAllElements();
            }
            // An exact "/sounds/" root is replaced by the bundled sound paths and removed, so it
            // is never opened as a file URL.
            if (paths.indexOf("/sounds/") >= 0) {
                String[] sounds = controller.musicLibraryScreen.getBundledPaths();
                for (int i = 0; i < sounds.length; i++) {
                    candidates.addElement(sounds[i]);
                }
                paths.removeElement("/sounds/");
            }
            FileConnection connection = null;
            // The local connection hides the field, which leaves the walk's connection alone;
            // subfolders are not entered, and a root that throws IOException is skipped.
            for (int i = 0; i < paths.size(); i++) {
                try { 
                    final String path = "" + paths.elementAt(i);
                    connection = (FileConnection)Connector.open(path, Connector.READ);
                    if (connection.exists()) {
                        Enumeration list = connection.list();
                        while (list.hasMoreElements()) {
                            final String file = (String) list.nextElement();
                            if (isSupported(file)) {
                                candidates.addElement(connection.getURL() + file);
                            }
                            // Returning here still runs the finally block, so the listing
                            // connection is closed; because nothing has been offered yet, the
                            // result is 0.
                            if (worker.isCancelRequested()) {
                                return playedCount;
                            }
                        }
                    }
                } catch (IOException e) {
                    // unreadable path: skip it
                } finally { 
                    try {
                        if (connection != null) {
                            connection.close();
                            connection = null;
                        }
                    } catch (IOException e) {
                    }
                }
            }
            boolean ok = true;
            while (ok && candidates.size() > 0) {
                // A random index is taken and then removed, so each candidate is offered at most
                // once, and offering stops once playedCount reaches maxCount.
                final int j = random.nextInt(candidates.size());
                playFile("" + candidates.elementAt(j));
                candidates.removeElementAt(j);
                // A -5 from the library ends the whole run, while -1 only skips this file.
                if (worker.isCancelRequested() || lastResult == -5) {
                    return playedCount;
                }
                if (playedCount >= maxCount) {
                    ok = false;
                }
            }
            return playedCount;
        }
        return 0;
    }
    
    /**
     * IOException from opening or listing closes the connection and is thrown on through
     * rethrowUnchecked, so callers receive it without a throws clause.
     */
    public final int browse()
    {
        try {
            if (roots != null && roots.length > 0) {
                // Nested roots are pruned here, so no folder is reached from two roots.
                setPaths(roots, true);
                openNextPath();
                playedCount = 0;
                boolean ok = true;
                String[] sounds;
                // When the 20-second budget runs out, the loop breaks with ok still true, so the
                // collection phases below run. Running out of roots or reaching maxCount sets ok
                // to false instead and skips them.
                startTime = System.currentTimeMillis();
                while (ok) {
                    if (System.currentTimeMillis() - startTime >= 20000) {
                        break;
                    }
                    // currentPath is null when openNextPath found no usable root.
                    if (currentPath == null) {
                        ok = false;
                        continue;
                    } else {
                        if (worker.isCancelRequested()) {
                            closeConnection();
                            return playedCount;
                        }
                        if (playedCount >= maxCount) {
                            ok = false;
                            continue;
                        } else if (currentPath.startsWith("/sounds/")) { // sound path
                            if ((sounds = controller.musicLibraryScreen.getBundledPaths()) != null && sounds.length > 0) {
                                playFile(sounds[random.nextInt(sounds.length)]);
                            } else {
                                paths.removeElement(currentPath);
                            }
                            openNextPath();
                        } else scan: {
                            Vector dirs = new Vector();
                            Vector files = new Vector();
                            Vector actions = new Vector();
                            // After moves up or down, baseUrl is where the connection now points,
                            // which can differ from currentPath.
                            baseUrl = connection.getURL();
                            Enumeration list = connection.list();
                            while (list.hasMoreElements()) {
                                final String file = (String) list.nextElement();
                                if (file.endsWith(FileBrowser.separator)) { // directory
                                    dirs.addElement(file);
                                } else if (isSupported(file)) { // supported file
                                    files.addElement(file);
                                }
                                if (worker.isCancelRequested() || lastResult == -5) {
                                    break scan;
                                }
                            }
                            final int fileCount = files.size();
                            final int dirCount = dirs.size();
                            // The walk counts as being at the root only when the connection's URL
                            // equals currentPath. An empty root is dropped there, and "go up" is
                            // offered only below the root.
                            if (baseUrl.equals(currentPath)) { // at root: drop an empty source
                                if (dirCount == 0 && fileCount == 0) {
                                    paths.removeElement(currentPath);
                                    openNextPath();
                                    break scan;
                                }
                            } else {
                                actions.addElement("1"); // go up
                            }
                            if (dirCount > 0) {
                                actions.addElement("2"); // go into dir
                            }
                            // A folder with at least two supported files both offers a play and is
                            // recorded once in directories; a folder with exactly one supported
                            // file never yields a play during the walk.
                            if (fileCount > 1) {
                                actions.addElement("4"); // play one file
                                if (directories.indexOf(connection.getURL()) == -1) {
                                    directories.addElement(connection.getURL());
                                }
                            }
                            // Option "0" may pick the same root again, because openNextPath
                            // chooses at random.
                            if (paths.size() > 0) {
                                actions.addElement("0"); // next path
                            }
                            if (directories.size() > 0) {
                                actions.addElement("3"); // next play source
                            }
                            // Options are chosen with equal odds; for example, with options {1, 2,
                            // 4, 0, 3} each has a chance of 1 in 5.
                            final int i = random.nextInt(actions.size());
                            switch (Integer.parseInt("" + actions.elementAt(i))) {
                            case 1:
                                // setFileConnection moves the existing connection in place, so no
                                // reopen or close is needed for up or down; currentPath stays the
                                // root the walk is in.
                                connection.setFileConnection(".."); // up
                                dirs.removeAllElements();
                                files.removeAllElements();
                                actions.removeAllElements();
                                break;
                            case 2:
                                String dirName = (String) dirs.elementAt(random.nextInt(dirs.size()));
                                connection.setFileConnection(dirName); // into
                                dirs.removeAllElements();
                                files.removeAllElements();
                                actions.removeAllElements();
                                break;
                            case 4:
                                String fileName = (String) files.elementAt(random.nextInt(files.size()));// file
                                // After offering a file, the walk stays in the same folder for the
                                // next step.
                                playFile(baseUrl + fileName);
                                if (!worker.isCancelRequested() && lastResult != -5) {
                                    dirs.removeAllElements();
                                    files.removeAllElements();
                                    actions.removeAllElements();
                                }
                                break;
                            case 0:
                                openNextPath(); // next path
                                dirs.removeAllElements();
                                files.removeAllElements();
                                actions.removeAllElements();
                                break;
                            case 3:
                                // A recorded folder becomes currentPath, so from then on it is
                                // treated as a root, which means "go up" is not offered there and
                                // it is dropped if it is empty.
                                currentPath = null; // next play source
                                if (directories != null && directories.size() != 0) {
                                    final int j = random.nextInt(directories.size());
                                    currentPath = (String) directories.elementAt(j);
                                    if (connection != null) {
                                        connection.close();
                                    }
                                    connection = (FileConnection)Connector.open(currentPath, Connector.READ);
                                    dirs.removeAllElements();
                                    files.removeAllElements();
                                    actions.removeAllElements();
                                    break;
                                }
                                dirs.removeAllElements();
                                files.removeAllElements();
                                actions.removeAllElements();
                                break;
                            default:
                                dirs.removeAllElements();
                                files.removeAllElements();
                                actions.removeAllElements();
                                break;
                            }
                        }
                    }
                    // A -5 from any play inside the switch stops the walk right away.
                    if (lastResult == -5) {
                        closeConnection();
                        return playedCount;
                    }
                }
                closeConnection();
                // collectCandidates offers files from every recorded folder and the bundled
                // sounds; if it ends by cancel, by -5 or by reaching maxCount, playCandidates is
                // skipped.
                if (ok) {
                    collectCandidates();
                    closeConnection();
                    if (worker.isCancelRequested() || lastResult == -5) {
                        return playedCount;
                    }
                    if (playedCount >= maxCount) {
                        ok = false;
                    }
                }
                // This is reached when the candidates ran out first; playCandidates then scans
                // each root in full, recursively.
                if (ok) {
                    playCandidates();
                }
                return playedCount;
            }
            return 0;
        } catch (IOException e) {
            closeConnection();
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Copies the roots into paths; with dropNested, entries that are prefixes of each other are
     * reduced to the shorter one, and exact duplicates are removed. For example, [A/, A/B/, C/]:
     * pass 1 removes A/B/, giving [A/, C/]; pass 2 rotates to [C/, A/]; pass 3 rotates back to
     * [A/, C/].
     */
    private void setPaths(String[] listOfPaths, boolean dropNested)
    {
        if (listOfPaths == null) {
            paths = new Vector();
            return;
        }
        paths = new Vector(listOfPaths.length);
        for (int i = 0; i < listOfPaths.length; i++) {
            paths.addElement(listOfPaths[i]);
        }
        if (!dropNested) {
            return;
        }
        for (int i = 0; i < listOfPaths.length; i++) {
            // Each pass compares only element 0 with the rest and removes at most one entry; an
            // element 0 nested with none goes to the end, so every root is compared in turn. The
            // number of passes equals the original root count.
            String item = (String) paths.elementAt(0);
            boolean found = false;
            int index = 0;
            final int size = paths.size();
            for (int ii = 1; ii < size; ii++) {
                String cmpItem = (String) paths.elementAt(ii);
                if (item.length() > cmpItem.length()) {
                    if (item.startsWith(cmpItem)) {
                        found = true;
                        index = 0;
                        break;
                    }
                } else if (cmpItem.startsWith(item)) {
                    found = true;
                    index = ii;
                    break;
                }
            }
            if (found) {
                paths.removeElementAt(index);
            } else {
                paths.addElement(item);
                paths.removeElementAt(0);
            }
        }
    }
    
    /**
     * Reuses the connection field and closes the previous folder before opening the next. Only
     * direct children are listed, and any IOException propagates to browse. Bundled sounds are
     * added only while "/sounds/" is still in paths.
     */
    private void collectCandidates() throws IOException
    {
        if (candidates == null) {
            candidates = new Vector();
        } else {
            candidates.removeAllElements();
        }
        for (int i = 0; i < directories.size(); i++) {
            if (connection != null) {
                connection.close();
                connection = null;
            }
            String cname = "" + directories.elementAt(i);
            connection = (FileConnection)Connector.open(cname, Connector.READ);
            Enumeration list = connection.list();
            while (list.hasMoreElements()) {
                if (worker.isCancelRequested()) {
                    return;
                }
                String file = (String) list.nextElement();
                if (isSupported(file)) {
                    candidates.addElement(connection.getURL() + file);
                }
            }
            if (worker.isCancelRequested()) {
                return;
            }
        }
        if (paths.indexOf("/sounds/") >= 0) {
            final String[] snds = controller.musicLibraryScreen.getBundledPaths();
            for (int i = 0; i < snds.length; i++) {
                if (worker.isCancelRequested()) {
                    return;
                }
                final String snd = snds[i];
                candidates.addElement(snd);
            }
        }
        boolean ok = true;
        while (ok && candidates.size() > 0) {
            final int j = random.nextInt(candidates.size());
            playFile("" + candidates.elementAt(j));
            candidates.removeElementAt(j);
            if (worker.isCancelRequested() || lastResult == -5) {
                return;
            }
            if (playedCount >= maxCount) {
                ok = false;
            }
        }
    }
    
    /**
     * Scans every root except bundled roots, recursively, and then offers the results in random
     * order under the same limits as the other phases.
     */
    private void playCandidates() throws IOException
    {
        if (paths == null || paths.size() == 0) {
            return;
        }
        if (candidates == null) {
            candidates = new Vector();
        } else {
            candidates.removeAllElements();
        }
        for (int i = 0; i < paths.size(); i++) {
            String path = (String) paths.elementAt(i);
            if (!((String) paths.elementAt(i)).startsWith("/sounds/")) {
                scanDirectory(path);
            }
        }
        boolean ok = true;
        while (ok && candidates.size() > 0) {
            final int j = random.nextInt(candidates.size());
            playFile("" + candidates.elementAt(j));
            candidates.removeElementAt(j);
            if (worker.isCancelRequested() || lastResult == -5) {
                return;
            }
            if (playedCount >= maxCount) {
                ok = false;
            }
        }
    }
    
    /**
     * Lists the folder and closes it before recursing, so at most one connection per level is open
     * at any time. Names are appended to dirPath, so dirPath must end with the separator for the
     * joined URLs to be valid.
     */
    private void scanDirectory(String dirPath) throws IOException
    {
        if (worker.isCancelRequested()) {
            return;
        }
        Vector dirs = new Vector();
        FileConnection fc = null;
        try { 
            fc = (FileConnection)Connector.open(dirPath, Connector.READ);
            Enumeration list = fc.list();
            while (list.hasMoreElements()) {
                dirs.addElement(list.nextElement().toString());
            }
        } catch (Exception e) {
            throw e;
        } finally { 
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final int cnt = dirs.size();
        fc.getURL();
        // files of folders already known as play sources are not added again
        final boolean scanDir = directories.indexOf(fc.getURL()) < 0;
        for (int i = 0; i < cnt; i++) {
            if (worker.isCancelRequested()) {
                return;
            }
            String d = (String) dirs.elementAt(i);
            // Subfolders are still entered even when the files of this folder are skipped.
            if (d.endsWith(FileBrowser.separator)) {
                scanDirectory(dirPath + d);
            } else if (isSupported(d) && scanDir) {
                candidates.addElement(dirPath + d);
            }
        }
    }
    
    private boolean isSupported(final String file)
    {
        int i = 0;
        final int cnt = extensions.length;
        while (i < cnt) {
            if (file.toUpperCase().endsWith(extensions[i])) {
                return true;
            }
            i++;
        }
        return false;
    }
    
    /**
     * Result 0 counts as accepted and also increases attempts; -1 increases attempts and falls
     * through to false; -5 and any other result return false without counting. A null URL returns
     * false and leaves lastResult unchanged.
     */
    private boolean playFile(String url)
    {
        if (url == null) {
            return false;
        }
        lastResult = library.addTrack(url);
        switch (lastResult) {
        case 0:
            playedCount++;
            attempts++;
            return true;
        case -1:
            attempts++;
        case -5:
            return false;
        }
        return false;
    }
    
    private void openNextPath() throws IOException
    {        
        closeConnection();
        currentPath = null;
        if (paths == null || paths.size() == 0) {
            return;
        }
        // Picks a random root. A bundled root returns without opening a connection, and a root
        // that FileBrowser.exists2 rejects is removed before trying again, until one opens or none
        // remain.
        final int idx = random.nextInt(paths.size());
        currentPath = (String) paths.elementAt(idx);
        if (currentPath.startsWith("/sounds/")) {
            return;
        }
        if (!FileBrowser.exists2(currentPath)) {
            paths.removeElement(currentPath);
            if (paths.size() > 0) {
                openNextPath();
                return;
            } else {
                currentPath = null;
                return;
            }
        }
        closeConnection();
        try {
            connection = (FileConnection)Connector.open(currentPath, Connector.READ);
            // A root that fails to open or does not exist closes the connection and throws
            // IOException to browse.
            if (!connection.exists()) {
                throw new IOException();
            }
        } catch (IOException e) {
            closeConnection();
            throw e;
        }
    }
    
    private void closeConnection()
    {
        if (connection != null) {
            try {
                connection.close();
                connection = null;
            } catch (IOException e) {  }
        }
    }

    /**
     * Required by FileSystemListener; root changes are ignored.
     */
    public final void rootChanged(int state, String root) { }

    /**
     * Only sets the worker's flag; each scanning loop stops at its next check of
     * isCancelRequested.
     */
    public final void cancel()
    {
        worker.requestCancel();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T
    {
        throw (T) t;
    }

}
