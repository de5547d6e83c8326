/*
 * Sets up the Fresco image pipeline once per process, in onCreate, before any activity exists.
 */
package torronia.anime.girl;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * Initializes Fresco before any layout with a SimpleDraweeView inflates.
 */
public class AnimeApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The config is built before initialize so that the pipeline's pooled memory uses
        // BUFFER_MEMORY chunks from the start.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build();
        Fresco.initialize(this, config, null, false);
    }
}
