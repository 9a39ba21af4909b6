package com.quarivio.client.shaishufang.qrhome;

import android.support.v4.app.Fragment;

/** The QR home as a page; ShareBooksActivity tells this source of a share by its class name. */
public class QRHomeFragment extends Fragment {
}
