/*
 * A Fresco SimpleDraweeView that draws through a ZoomController's matrix and feeds that controller
 * its touches. Each controller set on the view gets imageListener, whose final-image callback
 * records the image size, computes the fitted bounds, activates the zoom controller and resets it
 * to identity; a size change recomputes the bounds and resets too. Every change the zoom
 * controller announces comes back through BigPViewScrollListener to invalidate and updateCropRect,
 * which writes the on-screen image rectangle and its dp width into AppConfig. Touches go first to
 * the double-tap detector and then to the zoom controller.
 */
package torronia.anime.girl.viewtool.big;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import app.gesture.ForwardingGestureListener;
import app.gesture.Scrollable;
import app.gesture.Smoother;
import app.gesture.TouchTracker;
import app.view.photo.zoom.gesture.ZoomController;
import app.wallpaper.core.data.config.AppConfig;

/**
 * The big image, zoomed by pinch, drag and double tap. Once the final image is shown and after
 * each zoom or pan it publishes the image's rectangle on screen to AppConfig for the wallpaper
 * crop.
 */
public class BigPView extends SimpleDraweeView {
    // registered once with gestureDetector; setTapListener only replaces its delegate
    public final ForwardingGestureListener tapListener = new ForwardingGestureListener();
    public GestureDetector gestureDetector;
    public ZoomController zoomController;
    /**
     * These stay zero until the first final image arrives, so bounds computed on a size change
     * before that describe an empty image.
     */
    public int imageWidth, imageHeight;

    // added to every controller set on the view; the final image gives the image size
    public final ControllerListener<ImageInfo> imageListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            // The size is that of the final image; intermediate images do not reach this callback.
            onImageSet(imageInfo.getWidth(), imageInfo.getHeight());
        }
    };

    public BigPView(Context context) {
        this(context, null);
    }

    public BigPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(getContext(), tapListener);
        // buildZoomController returns a Scrollable, so any override must still return a
        // ZoomController or this cast fails.
        zoomController = (ZoomController) buildZoomController();
        // Until this listener is set, changed notifies nobody. It is set here, before any image
        // can arrive.
        zoomController.scrollListener = new BigPViewScrollListener(this);
    }

    public Class<?> getLogTag() {
        return BigPView.class;
    }

    public Scrollable buildZoomController() {
        return new ZoomController(new Smoother(new TouchTracker()));
    }

    public void setTapListener(GestureDetector.SimpleOnGestureListener listener) {
        tapListener.delegate = listener;
    }

    /**
     * The listener goes on before the controller is attached, since an image already in the
     * memory cache is set during the attach.
     */
    @Override
    public void setController(DraweeController controller) {
        // Controllers of other types are still attached, but they never report the final image, so
        // the zoom controller stays inactive for them.
        if (controller instanceof AbstractDraweeController) {
            ((AbstractDraweeController) controller).addControllerListener(imageListener);
        }
        super.setController(controller);
    }

    // a new image starts at its fitted size
    public void onImageSet(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        // Bounds come before activation so that the changed call in resetZoom publishes a crop
        // rectangle built from the new image. This is the only place where the zoom controller is
        // activated.
        updateBounds();
        zoomController.active = true;
        zoomController.resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
        // The zoom is dropped because the old matrix refers to the old bounds.
        zoomController.resetZoom();
    }

    /**
     * Gives the controller the view bounds and the image fitted inside them as the hierarchy's
     * CENTER_INSIDE draws it: scaled down to fit (never up), centred.
     */
    public void updateBounds() {
        Rect bounds = new Rect(0, 0, getWidth(), getHeight());
        // For example, a 480×800 image in a 320×470 view scales by min(320/480, 470/800) = 0.5875
        // to 282×470, centred at left (320 − 282)/2 = 19, which gives 19,0,301,470. A 200×100
        // image stays at that size, at 60,185.
        Matrix fit = ScalingUtils.ScaleType.CENTER_INSIDE.getTransform(new Matrix(), bounds, imageWidth, imageHeight, 0.5f, 0.5f);
        RectF image = new RectF(0, 0, imageWidth, imageHeight);
        fit.mapRect(image);
        zoomController.setViewBounds(new RectF(bounds));
        zoomController.setImageBounds(image);
    }

    /**
     * cropRect is the image on screen in view pixels (left and top go negative when zoomed in),
     * and targetWidth is its width in dp.
     */
    public void updateCropRect() {
        RectF rect = zoomController.mapImageBounds();
        // Density is read again on each publish. A 564 px wide image at density 2 gives a
        // targetWidth of 282.
        AppConfig.density = getResources().getDisplayMetrics().density;
        AppConfig.targetWidth = rect.width() / AppConfig.density;
        // mapImageBounds returns a new rectangle each time, so later zooms do not change the
        // rectangle published here.
        AppConfig.cropRect = rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector goes first, so a double tap zooms before the tracker restarts from it.
        gestureDetector.onTouchEvent(event);
        // The zoom controller always returns true, so the view keeps receiving the gesture's
        // events.
        return zoomController.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // The hierarchy still lays out the fitted image, and the canvas moves it. restoreToCount
        // undoes the concat for anything drawn afterwards.
        canvas.concat(zoomController.transform);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
