// Stand-in for the Luban image compression library (not served by any registry): the listener
// that hears how one picture's compression went.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
