/*
 * Keeps a width-by-height buffer of ARGB ints that scripts draw into through callMethod and can
 * save as a PNG. Drawing calls clip against the buffer bounds and silently skip anything outside
 * it, and getPixel reads back ZERO outside the buffer. blitFrom copies one overlay onto another.
 * export turns the buffer into a BufferedImage and writes it to a path that resolveExportPath
 * keeps inside the server's wwfmod_exports folder.
 */
package belrovio.wwfmod.library.render;

import static belrovio.wwfmod.lang.interpreter.WerewolfValue.NULL;
import static belrovio.wwfmod.lang.interpreter.WerewolfValue.ZERO;
import static belrovio.wwfmod.lang.interpreter.WerewolfValue.ofInt;

import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.runtime.ScriptContext;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * A fixed-size ARGB pixel buffer backing the {@code render.overlay2d} library.
 *
 * <p>Provides pixel-level drawing (setPixel, fillRect, clear, blitFrom) and
 * exports the buffer as a PNG to {@code <server>/wwfmod_exports/<path>}.</p>
 */
public class Overlay2DObject extends NativeObjectWrapper {

    /**
     * Row-major: pixel (x, y) sits at y * width + x, so on a 16-wide buffer (3, 2) is index 35.
     */
    private final int[] pixels;
    private final int width;
    private final int height;
    private final ScriptContext ctx;

    public Overlay2DObject(int w, int h, ScriptContext ctx) {
        this.width = w;
        this.height = h;
        // A negative product makes this allocation throw; a zero-sized buffer is allowed but
        // cannot be exported.
        this.pixels = new int[w * h];
        this.ctx = ctx;
    }

    @Override
    public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
        return switch (method) {
            case "setPixel" -> {
                int x = (int) args.get(0).asInt();
                int y = (int) args.get(1).asInt();
                // The script integer is narrowed to int, and its low 32 bits become the ARGB
                // value.
                int c = (int) args.get(2).asInt();
                if (x >= 0 && x < width && y >= 0 && y < height) {
                    pixels[y * width + x] = c;
                }
                yield NULL;
            }
            case "getPixel" -> {
                int x = (int) args.get(0).asInt();
                int y = (int) args.get(1).asInt();
                yield (x >= 0 && x < width && y >= 0 && y < height)
                        ? ofInt(pixels[y * width + x]) : ZERO;
            }
            case "fillRect" -> {
                int rx = (int) args.get(0).asInt();
                int ry = (int) args.get(1).asInt();
                int rw = (int) args.get(2).asInt();
                int rh = (int) args.get(3).asInt();
                int rc = (int) args.get(4).asInt();
                // The loops stop at the right and bottom edges, and the inner check skips negative
                // coordinates, so a partly off-buffer rectangle is clipped: rx = -2 with rw = 5
                // fills columns 0 to 2. A zero or negative width or height fills nothing.
                for (int py = ry; py < ry + rh && py < height; py++) {
                    for (int px = rx; px < rx + rw && px < width; px++) {
                        if (px >= 0 && py >= 0) pixels[py * width + px] = rc;
                    }
                }
                yield NULL;
            }
            case "clear" -> {
                // With no argument every pixel becomes 0, which is fully transparent.
                int c = args.isEmpty() ? 0 : (int) args.get(0).asInt();
                Arrays.fill(pixels, c);
                yield NULL;
            }
            // Anything other than an overlay handle as the first argument is ignored without
            // error.
            case "blitFrom" -> {
                // blitFrom(src, ox, oy) — copies src pixels onto this buffer at offset.
                if (args.get(0).isNative() && args.get(0).asNative() instanceof Overlay2DObject src) {
                    int ox = (int) args.get(1).asInt();
                    int oy = (int) args.get(2).asInt();
                    // Source pixels overwrite the destination with their alpha and without
                    // blending. Parts that fall outside this buffer are dropped, so the source may
                    // be larger than this buffer. A buffer blitted onto itself is read from a copy,
                    // so a shift never reads a pixel it has already overwritten.
                    int[] from = src == this ? pixels.clone() : src.pixels;
                    for (int sy = 0; sy < src.height; sy++) {
                        for (int sx = 0; sx < src.width; sx++) {
                            int dx = ox + sx, dy = oy + sy;
                            if (dx >= 0 && dx < width && dy >= 0 && dy < height) {
                                pixels[dy * width + dx] = from[sy * src.width + sx];
                            }
                        }
                    }
                }
                yield NULL;
            }
            case "getWidth"  -> ofInt(width);
            case "getHeight" -> ofInt(height);
            case "export" -> {
                String path = args.get(0).asString();
                // Path resolution runs before the try, so an out-of-bounds path raises its own
                // error rather than the export-failed I/O message.
                File exportFile = resolveExportPath(path);
                try {
                    exportFile.getParentFile().mkdirs();
                    // BufferedImage rejects a zero width or height, so an empty buffer fails here
                    // with an exception that the IOException handler does not catch.
                    BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                    // A scansize equal to width matches the row-major layout, so the array copies
                    // straight into the image rows.
                    img.setRGB(0, 0, width, height, pixels, 0, width);
                    ImageIO.write(img, "PNG", exportFile);
                    ctx.print("[render] Exported overlay2d to: " + exportFile.getAbsolutePath());
                    ctx.print("[render] Note: run /reload to apply texture changes.");
                } catch (IOException e) {
                    throw new WerewolfRuntimeException("render.overlay2d.export() failed: " + e.getMessage());
                }
                yield NULL;
            }
            default -> throw new WerewolfRuntimeException("render.overlay2d has no method '" + method + "'");
        };
    }

    /** Returns the export file for the given path. */
    private File resolveExportPath(String exportPath) {
        // Exports go to <server>/wwfmod_exports/<exportPath> and must stay inside it
        Path exportDir = ctx.getLevel().getServer().getServerDirectory().resolve("wwfmod_exports").normalize();
        // normalize removes dot-dot steps first: sprites/a.png stays inside, while ../a.png or an
        // absolute path outside the folder fails the startsWith check.
        Path target = exportDir.resolve(exportPath).normalize();
        if (!target.startsWith(exportDir)) {
            throw new WerewolfRuntimeException("render.overlay2d.export() failed: path outside export directory");
        }
        return target.toFile();
    }

    /**
     * Returns the live array, not a copy; writes through it change what the next export saves.
     */
    public int[] getPixels() { return pixels; }
    public int getWidth()  { return width; }
    public int getHeight() { return height; }
}
