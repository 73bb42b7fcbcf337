// Stands in for the platform's cache: a temp-file cache holding bytes in memory under a download url.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();
    private final TempFileCache tempFileCache = new TempFileCache();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }

    public static class TempFileCache {
        private final Map<String, byte[]> files = new HashMap<>();

        public String saveAsUrl(String name, byte[] data) {
            String url = "http://localhost/tempfile/download.do?configKey=" + UUID.randomUUID() + "&name=" + name;
            files.put(url, data);
            return url;
        }

        public InputStream getInputStream(String url) {
            byte[] data = files.get(url);
            return data == null ? null : new ByteArrayInputStream(data);
        }
    }
}
