package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's AbstractSliderButton: a 0..1 value set by mouse or arrow keys. */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setValueFromMouse(event);
    }

    @Override public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        setValueFromMouse(event);
        return true;
    }

    @Override public void onRelease(MouseButtonEvent event) {
        super.playDownSound(Minecraft.getInstance().getSoundManager());
    }

    @Override public boolean keyPressed(KeyEvent event) {
        boolean left = event.key() == InputConstants.KEY_LEFT;
        if (!left && event.key() != InputConstants.KEY_RIGHT) return false;
        setValue(value + (left ? -1.0D : 1.0D) / (width - 8));
        return true;
    }

    private void setValueFromMouse(MouseButtonEvent event) {
        setValue((event.x() - (x + 4)) / (width - 8));
    }

    protected void setValue(double value) {
        double previous = this.value;
        this.value = Math.max(0.0D, Math.min(1.0D, value));
        if (previous != this.value) applyValue();
        updateMessage();
    }
}
