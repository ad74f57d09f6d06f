// Stand-in for the recognition SDK's frame listener (com.catchoom).
package com.catchoom;

public interface CatchoomImageHandler {

    void requestImageReceived(CatchoomImage image);

    void requestImageError(String error);
}
