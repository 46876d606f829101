/*
 * Walks a device file system through one FileConnection, which is opened on a directory and then
 * moved between subdirectories. openRoot or openPath opens the start directory and derives depth
 * from its separators. listEntries lists the current directory, keeping folders and files whose
 * upper-cased names end with a filter and skipping hidden ones. It stores the result so that
 * enterDirectory and getEntryUrl address entries by index. setFilters must run before listing or
 * counting; the static helpers open short-lived connections of their own.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemListener;

public final class FileBrowser implements FileSystemListener {

    public static String rootPath;
    public static String separator = System.getProperty("file.separator");
    private FileConnection connection;
    private String[] filters;
    private int depth;
    private String[] entries;
    private int state;

    public FileBrowser() {
        depth = 0;
    }

    static {
        if (separator == null) {
            separator = "/";
        }

        rootPath = System.getProperty("fileconn.dir.memorycard");

        if (rootPath == null) {
            rootPath = "C:/";
        } else {
            rootPath = rootPath.substring(8);
        }
    }

    public final int getDepth() {
        return depth;
    }

    public final void setFilters(String[] extensions) {
        this.filters = extensions;
    }

    public final void openRoot() throws IOException {
        // state is assigned only here, so getState tells whether openRoot has run.
        state = 1;
        String rootUrl = "file:///" + rootPath;

        openPath(rootUrl);
    }

    public final int getState() {
        return state;
    }

    public final void openPath(String directoryPath) throws IOException {
       
        if (directoryPath.indexOf("file:///") == -1) {
         directoryPath = "file:///" + directoryPath;
        }

        // A failing close is ignored, and the field keeps the old connection until it is
        // reassigned below.
        if (connection != null) {
            try {
                connection.close();
                connection = null;
            } catch (IOException e) {
            }
        }

        connection = (FileConnection) Connector.open(directoryPath, Connector.READ);

        // A missing directory raises IOException before depth is updated.
        if (connection.exists() == false) {
            throw (new IOException());
        }

        depth = countSeparators(directoryPath);
    }

    public final void enterDirectory(int nameIndex) throws IOException {
        // The index refers to the array from the last listEntries call, so that call must come
        // first; indices past its end are ignored and depth stays unchanged.
        if (nameIndex < entries.length) {
            connection.setFileConnection(entries[nameIndex]);
            depth++;
        }
    }

    public final void goUp() throws IOException {
        // depth follows the moves made here and is not recomputed from the URL.
        connection.setFileConnection("..");
        depth--;
    }

    public final String[] listEntries() throws IOException {
        String[] entryNames;
        Vector file_list = filterVisible(connection.list("*", true), filters);

        entryNames = new String[file_list.size()];
        file_list.copyInto(entryNames);

        //place folders at the top of the list.
        for (int i = 0; i < entryNames.length - 1; i++) {
            if (entryNames[i].endsWith(separator)) {
                continue;
            }

            // For each non-folder position, the first later folder is swapped in: a.mp3, B/,
            // c.wav, D/ becomes B/, D/, c.wav, a.mp3. Folders keep their order, but file order can
            // change.
            for (int j = i; j < entryNames.length; j++) {
                if (entryNames[j].endsWith(separator)) {
                    String temp = entryNames[i];
                    entryNames[i] = entryNames[j];
                    entryNames[j] = temp;
                    break;
                }
            }
        }

        // Stored so that index-based calls use this sorted order.
        entries = entryNames;
        return entries;
    }

    public final String getEntryUrl(int nameIndex) {
        return new StringBuffer().append(connection.getURL()).append(entries[nameIndex]).toString();
    }

    public final String getCurrentUrl() {
        if (connection == null) {
            throw new IllegalStateException();
        }

        return connection.getURL();
    }

    private Vector filterVisible(Enumeration fileList, String[] filterExts) {
        Vector fileNames = new Vector();

        while (fileList.hasMoreElements()) {
            String fileEntry = (String) fileList.nextElement();
            boolean validFile = false;

            // Only the entry name is upper-cased, so filters must be given in upper case, such as
            // .MP3.
            for (int i = 0; i < filterExts.length; i++) {
                if (fileEntry.toUpperCase().endsWith(filterExts[i])) {
                    validFile = true;
                    break;
                }
            }

            if (fileEntry.endsWith(separator)) {
                // directories are always listed
                validFile = true;
            }

            if (validFile) {
                FileConnection fileConn = null;

                try {
                    // Each candidate gets its own connection just to read the hidden flag. An
                    // IOException aborts the whole listing as a RuntimeException carrying only the
                    // message.
                    fileConn = (FileConnection) Connector.open(connection.getURL() + fileEntry, Connector.READ);
                    
                    // hidden entries are skipped
                    if (!fileConn.isHidden()) {
                        fileNames.addElement(fileEntry);
                    }

                } catch (IOException ex) {
                    throw new RuntimeException(ex.getMessage());
                } finally {
                    if (fileConn != null) {
                        try {
                            fileConn.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

            } // else, if validFile is false, the entry is ignored
        } // end while loop

        return fileNames;
    }

    private boolean matchesFilter(String fileName) {
        for (int i = 0; i < filters.length; i++) {
            if (fileName.toUpperCase().endsWith(filters[i])) {
                return true;
            }
        }
        return false;
    }

    public final void countMatching(String path) {
        FileConnection con = null;
        Enumeration entries = null;

        try {
            // The connection is closed before the enumeration is walked. Any failure to open or
            // list leaves entries null, and the call returns with fileCount unchanged.
            con = (FileConnection) Connector.open(path, Connector.READ);
            entries = con.list();
        } catch (Exception ex) {
            // unreadable paths are skipped
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (entries == null) {
            return;
        }

        // recurse into subdirectories, count files that match the filters
        while (entries.hasMoreElements()) {
                String item = entries.nextElement().toString();
                
                // Folder entries end with the separator, so path plus item forms the next
                // directory URL; path itself must end with a separator for the same reason.
                if (item.endsWith(separator)) {
                    countMatching(path + item);
                } else if (matchesFilter(item)) {
                    fileCount++;
                }
         }
    }
    
    /**
     * Only incremented and never reset here, so repeated countMatching calls add to the same
     * total.
     */
    public int fileCount = 0;

    public final int getFileCount() {
        return fileCount;
    }

    public final void rootChanged(int state, String rootName) {
    }


    /**
     * Reports false on any exception, not only on a missing target.
     */
    public static boolean exists2(String url) {    
        if (url.indexOf("file:///") == -1) {
           url = "file:///" + url;
        }

        FileConnection fc = null;
        
        try {   
            fc = (FileConnection) Connector.open(url, Connector.READ);
            
            if (fc.exists()) 
                return true;
            else 
                return false;
        } catch (IOException ioe) { 
            ioe.printStackTrace(); 
        } catch (Exception e) { 
            e.printStackTrace();
        } finally {
            try {
                if (fc != null) { 
                    fc.close(); 
                }
            } catch (IOException ioe) { 
                ioe.printStackTrace(); 
            }
        }
        
        return false;
    }

    
    public static int countSeparators(String str) {
        int count = -1;
        int besen = -1;
        
        if (str.indexOf("file:///") != -1) {
            int idx = str.indexOf("file:///");
            str = str.substring(idx + "file:///".length());
        }
        
        while ((besen=str.indexOf(separator, 1 + besen)) != -1) {
            ++count;
        }

        return count;
    }

    /**
     * directorySize(true) includes subdirectories. Failures to open propagate, while failures to
     * close are only printed.
     */
    public static long getDirectorySize(String url) throws IOException {
        long result = 0;
        FileConnection fc = null;

        try {
            fc = (FileConnection) Connector.open(url, Connector.READ);
            result = fc.directorySize(true);
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    public static String getAbsolutePath(String filename) {
        FileConnection con = null;

        try {
            con = (FileConnection) Connector.open(filename, Connector.READ);
            return con.getPath() + con.getName();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }
}
