// Stands in for the route from the AWS SDK to Amazon S3: when the System property "s3.port" is set, every
// AmazonS3Client request goes to the local StandInServer (http://127.0.0.1:<s3.port>/<bucket>/<key>) instead.
// The SDK loads this handler through the class-path file com/amazonaws/services/s3/request.handler2s.
package stubs;

import com.amazonaws.Request;
import com.amazonaws.Response;
import com.amazonaws.handlers.RequestHandler2;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;

import java.net.URI;
import java.util.Map;

public class S3StandInHandler extends RequestHandler2 {

    /**
     * Points the request at the stand-in and moves the bucket from the host name ("bucket.s3...amazonaws.com",
     * resource path "key" or "/" + key when the key starts with "/") into the path ("bucket/key"). Path-style
     * requests already carry "bucket/key". The SDK URL-encodes the path afterwards ("//" as "/%2F"), so keys like
     * "uploads/http://127.0.0.1:8080/x.jpg" reach the server intact.
     */
    @Override
    public void beforeRequest(Request<?> request) {
        String port = System.getProperty("s3.port", "");
        if (port.isEmpty()) return;
        String host = request.getEndpoint().getHost();
        String path = request.getResourcePath() == null ? "" : request.getResourcePath();
        int s3 = host.lastIndexOf(".s3");
        if (s3 > 0 && host.endsWith(".amazonaws.com")) {
            path = host.substring(0, s3) + "/" + (path.startsWith("/") ? path.substring(1) : path);
        }
        request.setEndpoint(URI.create("http://127.0.0.1:" + port));
        request.setResourcePath(path);
    }

    /**
     * The SDK reads the "ETag" reply header case-sensitively (it checks an upload's MD5 against it), but
     * com.sun.net.httpserver sends it as "Etag": hand it over under the name the SDK reads.
     */
    @Override
    public void afterResponse(Request<?> request, Response<?> response) {
        if (System.getProperty("s3.port", "").isEmpty() || response == null) return;
        Object result = response.getAwsResponse();
        ObjectMetadata metadata = result instanceof ObjectMetadata ? (ObjectMetadata) result
                : result instanceof S3Object ? ((S3Object) result).getObjectMetadata() : null;
        if (metadata == null || metadata.getETag() != null) return;
        for (Map.Entry<String, String> header : response.getHttpResponse().getHeaders().entrySet()) {
            if (header.getKey().equalsIgnoreCase("ETag")) metadata.setHeader("ETag", header.getValue().replace("\"", ""));
        }
    }

    @Override
    public void afterError(Request<?> request, Response<?> response, Exception e) {
    }
}
