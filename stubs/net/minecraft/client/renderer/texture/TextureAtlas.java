// Stand-in for Minecraft's TextureAtlas: each sprite is read from the classpath and fills its own page.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;

public class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    public TextureAtlas(Identifier location) {}

    public TextureAtlasSprite getSprite(Identifier name) {
        var path = "assets/" + name.getNamespace() + "/textures/" + name.getPath() + ".png";
        try (var stream = TextureAtlas.class.getClassLoader().getResourceAsStream(path)) {
            // A missing image throws here; Minecraft's atlas returns its missing-texture sprite
            // instead.
            if (stream == null || ImageIO.read(stream) == null) {
                throw new IllegalStateException("Missing sprite " + name + ": no image at " + path);
            }
            return new TextureAtlasSprite(0.0F, 1.0F, 0.0F, 1.0F);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
