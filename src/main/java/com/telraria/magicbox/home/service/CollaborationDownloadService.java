package com.telraria.magicbox.home.service;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.CollaborationReleaseResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.reader.constants.ReaderConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * WS 30: the current collaboration release, at the collaboration domain in object[0]. Its player is
 * kept in the app's folder as nuclei_player/, where the reader's pages load it from.
 */
public class CollaborationDownloadService extends WebService {

    public CollaborationDownloadService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... object) {
        sendRequest(Request.Method.GET, object[0] + urls().URL_COLLABORATION_RELEASE_CHECK, null, CollaborationReleaseResponse.class);
    }

    /** Downloads the release's player into nuclei_player/ in the background, unless that release is there already. */
    public static void downloadPlayer(final String nucleiDomain, final CollaborationReleaseResponse release) {
        final File folder = new File(ReaderConstants.basePackagePath, "nuclei_player");
        if (release.version == null || (release.version.equals(PersistenceManager.getTenantDetails("nucleiRelease")) && folder.isDirectory())) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ZipInputStream zip = new ZipInputStream(new URL(nucleiDomain + release.playerUrl).openStream());
                    try {
                        byte[] buffer = new byte[8192];
                        ZipEntry entry;
                        while ((entry = zip.getNextEntry()) != null) {
                            File file = new File(folder, entry.getName());
                            if (entry.isDirectory()) {
                                continue;
                            }
                            file.getParentFile().mkdirs();
                            OutputStream out = new FileOutputStream(file);
                            int n;
                            while ((n = zip.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                            out.close();
                        }
                    } finally {
                        zip.close();
                    }
                    PersistenceManager.setTenantDetails(Collections.singletonMap("nucleiRelease", release.version));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
