/*
 * Stand-in for MicroEmulator's JSR-75 connector (microemu-jsr-75 2.0.4), whose file connections ignore
 * setFileConnection. It opens the host's own FileSystemFileConnection, wrapped so that setFileConnection
 * moves the connection into an entry of its directory or up to the parent (".."), and getName, getPath and
 * getURL still answer after close; everything else is the host's. On the emulator's class path ahead of
 * microemu-jsr-75, never in the MIDlet jar.
 */
package org.microemu.cldc.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import org.microemu.microedition.ImplementationUnloadable;
import org.microemu.microedition.io.ConnectorAdapter;

public class FileSystemConnectorImpl extends ConnectorAdapter implements ImplementationUnloadable {

    private final String fsRoot;

    private final List openConnections = new Vector();

    FileSystemConnectorImpl(String fsRoot) {
        this.fsRoot = fsRoot;
    }

    /**
     * The mode and timeouts are ignored, so a connection opened with Connector.READ still allows
     * writes, where JSR-75 throws IllegalModeException.
     */
    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        return new MovableConnection(openFile(name));
    }

    FileSystemFileConnection openFile(String name) throws IOException {
        if (!name.startsWith("file://")) {
            throw new IOException("Invalid Protocol " + name);
        }
        FileSystemFileConnection file = new FileSystemFileConnection(fsRoot, name.substring("file://".length()), this);
        openConnections.add(file);
        return file;
    }

    static Object doPrivilegedIO(PrivilegedExceptionAction action, AccessControlContext context) throws IOException {
        try {
            return AccessController.doPrivileged(action, context);
        } catch (PrivilegedActionException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw new IOException(e.toString());
        }
    }

    void notifyMIDletDestroyed() {
        if (openConnections.size() > 0) {
            System.out.println("Still has " + openConnections.size() + " open file connections");
        }
    }

    public void unregisterImplementation() {
        FileSystem.unregisterImplementation(this);
    }

    void notifyClosed(FileSystemFileConnection file) {
        openConnections.remove(file);
    }

    /** The host's connection, which setFileConnection replaces by one opened on the new target. */
    private final class MovableConnection implements FileConnection {

        private FileSystemFileConnection file;

        /** Name, path and URL as they were at close: JSR-75 answers these three on a closed connection. */
        private String[] closedNames;

        MovableConnection(FileSystemFileConnection file) {
            this.file = file;
        }

        public void setFileConnection(String name) throws IOException {
            if (name == null) {
                throw new NullPointerException();
            }
            if (!file.isDirectory()) {
                throw new IOException("Not a directory: " + file.getURL());
            }
            String url = file.getURL();
            String target;
            if (name.equals("..")) {
                int cut = url.lastIndexOf('/', url.length() - 2);
                if (cut <= "file:///".length()) {
                    throw new IOException("No parent: " + url);
                }
                target = url.substring(0, cut + 1);
            } else {
                int slash = name.indexOf('/');
                if (name.length() == 0 || (slash >= 0 && slash != name.length() - 1)) {
                    throw new IllegalArgumentException(name);
                }
                target = url + name;
            }
            FileSystemFileConnection next = openFile(target);
            if (!next.exists()) {
                next.close();
                throw new IOException("Not found: " + target);
            }
            file.close();
            file = next;
        }

        public boolean isOpen() { return file.isOpen(); }
        public InputStream openInputStream() throws IOException { return file.openInputStream(); }
        public DataInputStream openDataInputStream() throws IOException { return file.openDataInputStream(); }
        public OutputStream openOutputStream() throws IOException { return file.openOutputStream(); }
        public DataOutputStream openDataOutputStream() throws IOException { return file.openDataOutputStream(); }
        public OutputStream openOutputStream(long offset) throws IOException { return file.openOutputStream(offset); }
        public long totalSize() { return file.totalSize(); }
        public long availableSize() { return file.availableSize(); }
        public long usedSize() { return file.usedSize(); }
        public long directorySize(boolean includeSubDirs) throws IOException { return file.directorySize(includeSubDirs); }
        public long fileSize() throws IOException { return file.fileSize(); }
        public boolean canRead() { return file.canRead(); }
        public boolean canWrite() { return file.canWrite(); }
        public boolean isHidden() { return file.isHidden(); }
        public void setReadable(boolean readable) throws IOException { file.setReadable(readable); }
        public void setWritable(boolean writable) throws IOException { file.setWritable(writable); }
        public void setHidden(boolean hidden) throws IOException { file.setHidden(hidden); }
        public Enumeration list() throws IOException { return file.list(); }
        public Enumeration list(String filter, boolean includeHidden) throws IOException { return file.list(filter, includeHidden); }
        public void create() throws IOException { file.create(); }
        public void mkdir() throws IOException { file.mkdir(); }
        public boolean exists() { return file.exists(); }
        public boolean isDirectory() { return file.isDirectory(); }
        public void delete() throws IOException { file.delete(); }
        public void rename(String newName) throws IOException { file.rename(newName); }
        public void truncate(long byteOffset) throws IOException { file.truncate(byteOffset); }
        public String getName() { return closedNames != null ? closedNames[0] : file.getName(); }
        public String getPath() { return closedNames != null ? closedNames[1] : file.getPath(); }
        public String getURL() { return closedNames != null ? closedNames[2] : file.getURL(); }
        public long lastModified() { return file.lastModified(); }
        public void close() throws IOException {
            if (file.isOpen()) {
                closedNames = new String[] {file.getName(), file.getPath(), file.getURL()};
            }
            file.close();
        }
    }
}
