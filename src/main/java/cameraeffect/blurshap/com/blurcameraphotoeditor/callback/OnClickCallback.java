package cameraeffect.blurshap.com.blurcameraphotoeditor.callback;

/**
 * Item click callback of the adapters: the clicked item and its position.
 */
public interface OnClickCallback<T, U> {
    void onClickCallBack(T t, U u);
}
