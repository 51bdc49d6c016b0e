// Stand-in for Bmob's Android SDK (cn.bmob.v3): BmobFile, uploaded files. An upload copies the
// file into <filesDir>/bmob/files/ under a new unique name; its URL is
// http://127.0.0.1:<port>/<name>, served by a very small HTTP server in this process (a daemon
// thread on an ephemeral loopback port, started on the first URL request) that answers GET of a
// file name in that folder with its bytes and 404 otherwise. deleteBatch removes the copies.
// The real SDK is only a client of Bmob's cloud, which can't be reached from here and whose
// protocol is not public, so this stand-in replaces SDK and cloud together (see Bmob.java).
package cn.bmob.v3.datatype;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DeleteBatchListener;
import cn.bmob.v3.listener.UploadBatchListener;
import cn.bmob.v3.listener.UploadFileListener;

public class BmobFile {

    private static final int ERROR_UPLOAD = 9001;
    private static final int ERROR_DELETE = 9002;

    private static String address; // "http://127.0.0.1:<port>/" once the server runs

    private File localFile;
    private String name; // of the copy in <filesDir>/bmob/files/, once uploaded

    public BmobFile(File file) {
        localFile = file;
    }

    public File getLocalFile() {
        return localFile;
    }

    /** The copy's http address, or null before the upload. */
    public String getFileUrl() {
        return name == null ? null : address() + name;
    }

    public String getUrl() {
        return getFileUrl();
    }

    public void upload(final UploadFileListener listener) {
        BmobException error = null;
        try {
            copy();
        } catch (IOException e) {
            error = new BmobException(ERROR_UPLOAD, "upload failed: " + e);
        }
        if (listener == null) return;
        final BmobException e = error;
        post(new Runnable() {
            @Override
            public void run() {
                listener.done(e);
            }
        });
    }

    public static void uploadBatch(final String[] paths, final UploadBatchListener listener) {
        final List<BmobFile> files = new ArrayList<>();
        final List<String> urls = new ArrayList<>();
        String error = null;
        try {
            for (String path : paths) {
                BmobFile file = new BmobFile(new File(path));
                file.copy();
                files.add(file);
                urls.add(file.getUrl());
            }
        } catch (IOException e) {
            error = "upload failed: " + e;
        }
        if (listener == null) return;
        final String message = error;
        post(new Runnable() {
            @Override
            public void run() {
                if (message != null) {
                    listener.onError(ERROR_UPLOAD, message);
                    return;
                }
                for (int i = 1; i <= paths.length; i++) {
                    listener.onProgress(i, 100, paths.length, 100 * i / paths.length);
                }
                listener.onSuccess(files, urls);
            }
        });
    }

    /** Removes the copies the urls name. */
    public static void deleteBatch(String[] urls, final DeleteBatchListener listener) {
        List<String> failed = new ArrayList<>();
        for (String url : urls) {
            if (!new File(folder(), url.substring(url.lastIndexOf('/') + 1)).delete()) {
                failed.add(url);
            }
        }
        if (listener == null) return;
        final String[] failUrls = failed.isEmpty() ? null : failed.toArray(new String[failed.size()]);
        post(new Runnable() {
            @Override
            public void run() {
                listener.done(failUrls, failUrls == null ? null : new BmobException(ERROR_DELETE, "file not found"));
            }
        });
    }

    private void copy() throws IOException {
        String fileName = localFile.getName();
        int dot = fileName.lastIndexOf('.');
        String copyName = UUID.randomUUID().toString().replace("-", "") + (dot >= 0 ? fileName.substring(dot) : "");
        folder().mkdirs();
        try (InputStream in = new FileInputStream(localFile);
             OutputStream out = new FileOutputStream(new File(folder(), copyName))) {
            pipe(in, out);
        }
        name = copyName;
    }

    private static File folder() {
        return new File(Bmob.folder(), "files");
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- the loopback file server

    private static synchronized String address() {
        if (address == null) {
            try {
                final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            try (Socket socket = server.accept()) {
                                answer(socket);
                            } catch (Exception e) {
                                // a failed exchange; serve the next one
                            }
                        }
                    }
                }, "BmobFile server");
                thread.setDaemon(true);
                thread.start();
                address = "http://127.0.0.1:" + server.getLocalPort() + "/";
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return address;
    }

    private static void answer(Socket socket) throws IOException {
        socket.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
        String request = in.readLine(); // "GET /<name> HTTP/1.1"
        String header;
        while ((header = in.readLine()) != null && header.length() > 0) {
            // the headers are not used
        }
        File file = null;
        String[] parts = request == null ? new String[0] : request.split(" ");
        if (parts.length > 1 && parts[0].equals("GET") && parts[1].startsWith("/")) {
            String fileName = parts[1].substring(1);
            int query = fileName.indexOf('?');
            if (query >= 0) fileName = fileName.substring(0, query);
            if (fileName.length() > 0 && fileName.indexOf('/') < 0) file = new File(folder(), fileName);
        }
        OutputStream out = socket.getOutputStream();
        if (file != null && file.isFile()) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
                    + "\r\nContent-Length: " + file.length() + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            try (InputStream data = new FileInputStream(file)) {
                pipe(data, out);
            }
        } else {
            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
        }
        out.flush();
    }
}
