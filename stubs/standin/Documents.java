// Stand-in for the document server's files (served by StandInServer): GET /upload/{name} answers the
// file of that name in the folder upload/ beside the rooms file (stubs/upload/: the documents and
// courseware zips that the rooms name). The app asks for a page of a PDF or a converted file as
// {name}-{n}.{ext} (SharePadMgr, FileAdapter); where no such file is there, {name}.{ext} answers it.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Documents {
    static void serve(HttpExchange x, File folder) throws IOException {
        String name = new File(x.getRequestURI().getPath()).getName();
        File file = new File(folder, name);
        if (!file.isFile()) file = new File(folder, name.replaceFirst("-\\d+(\\.\\w+)$", "$1"));
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) x.getResponseBody().write(body);
        x.close();
    }
}
