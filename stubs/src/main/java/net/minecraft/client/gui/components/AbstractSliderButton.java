// Stand-in for the host (Minecraft): a slider holding a value from 0 to 1, set by clicking along it.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /** The click's place along the bar, less a 4 px end on each side, becomes the value. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        double v = Math.max(0, Math.min(1, (mouseX - (getX() + 4)) / (getWidth() - 8)));
        if (v != value) {
            value = v;
            applyValue();
        }
        updateMessage();
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.drawCenteredString(Minecraft.getInstance().font, getMessage().getString(),
                getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, 0xFFFFFFFF);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}
}
