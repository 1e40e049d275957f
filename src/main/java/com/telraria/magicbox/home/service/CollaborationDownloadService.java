package com.telraria.magicbox.home.service;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.CollaborationReleaseResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.products.managers.ProductManager;
import com.telraria.magicbox.reader.constants.ReaderConstants;

import java.io.File;
import java.util.Collections;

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
                File zipFile = new File(folder.getPath() + ".zip");
                if (ProductManager.fetch(nucleiDomain + release.playerUrl, zipFile, null) && ProductManager.unzip(zipFile, folder)) {
                    PersistenceManager.setTenantDetails(Collections.singletonMap("nucleiRelease", release.version));
                }
            }
        }).start();
    }
}
