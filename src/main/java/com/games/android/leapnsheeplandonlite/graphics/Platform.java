/*
 * Platform sprite that the collision code asks, through accept, whether a player overlaps it, and
 * then, through attach, to land that player on top. accept runs an overlap test between the two
 * half-size boxes and lifts a player that is below the platform's y so its bottom sits there.
 * attach works out a standing height and records it in GameState as the platform y. When the
 * player has fallen to that height it sets platforming state 8, stops the player and saves the
 * platform's left and right edges. Both methods branch on whether getIndex() is 2007 or 2009, and
 * 2009 applies only while the player's isFirstRun() is true.
 */
package com.games.android.leapnsheeplandonlite.graphics;

import com.games.android.leapnsheeplandonlite.util.GameState;

public final class Platform extends IdSprite {
    /** Platform is enabled. */
    private boolean enabled;
    /** The id of this Platform */
    private int id;

    public Platform(Animation animation) {
        // Passes 2009 to IdSprite; accept and attach compare getIndex() against 2009 and 2007.
        super(animation, 2009);

        this.enabled = true;

        // Assign an id from the instance hashcode.
        this.id = this.hashCode();
    }

    @Override
    public final boolean accept(Sprite target) {
        // A disabled platform rejects every target, but attach only consults enabled in the 2009
        // branch.
        if (this.enabled) {
            final Selectable selectable = (Selectable) target;

            if (getIndex() == selectable.getIndex())
                return false;

            if (!isActive())
                return false;

            if (!selectable.isActive())
                return false;

            // Only the player index 2000 can land; the target is cast to Player, so any sprite
            // with that index must be a Player.
            if (selectable.getIndex() == 2000) {
                // A 2009 platform stops accepting the player once its first run is over.
                if (getIndex() == 2009
                        && !((Player) target).isFirstRun()) {
                    return false;
                }

                // A player already in platforming state 8 is not accepted again, so attach does
                // not repeat the landing.
                if (((Player) target).getState() == 8)
                    return false;

                final float px = this.x;
                final float py = this.y;
                final float tx = target.x;
                final float ty = target.y;

                // Overlap test against half of each sprite's width and height. Example: platform
                // x=100, width 60; player x=120, width 40: 100 < 140 and 120 < 130, so the boxes
                // overlap horizontally.
                if (px < tx + (target.getWidth() * 0.5f)
                 && tx < px + (getWidth() * 0.5f)
                 && py < ty + (target.getHeight() * 0.5f)
                 && ty < py + (getHeight() * 0.5f)) {
                    // The expression reduces to this.y - height/2. Example: platform y=100 and
                    // player height 40 put the player at y=80.
                    if (target.y > this.y) {
                        ((Player) target).setY(target.y - (target.y - this.y)
                                        - (((Player) target).getHeight() * 0.5F));
                    }

                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public final void attach(final Selectable sprite) {
        if (sprite == null) {
            return;
        }

        // Other sprite indices are ignored.
        if (sprite.getIndex() == 2000) {
            Player player = ((Player) sprite);
            if (getIndex() == 2007) {
                final float x = this.x;
                // Standing height: platform y minus half the player height, e.g. 100 - 20 = 80.
                final float y = this.y - (player.getHeight() * 0.5F);
                final float right = getWidth() * 0.5F + x;

                // Record the platform height.
                if (y != GameState.getPlatformY()) {
                    GameState.setPlatformY(y);
                }

                // Snaps only once the player has fallen to the standing height and is not already
                // in state 8; the extent is saved only on that snap.
                if (player.y >= y)
                    if (player.state != 8) {
                        // Set platforming state.
                        player.setState(8);

                        // Set velocity for platforming.
                        player.velocityX = 0;
                        player.velocityY = 0;

                        player.setY2(y);

                        // Save the platform's horizontal extent.
                        GameState.setPlatformLeft(x);
                        GameState.setPlatformRight(right);
                    }
            }
            else if (getIndex() == 2009
                    && player.isFirstRun()) {
                final float x = this.x;
                // Adds 3 * scaleY to the standing height. Example: y=100, height 40, scaleY 1.5
                // gives 100 - 20 + 4.5 = 84.5.
                final float y = this.y - (player.getHeight() * 0.5F) +
                        (3 * this.scaleY);
                final float right = getWidth() * 0.5F + x;

                // Record the platform height.
                if (y != GameState.getPlatformY()) {
                    GameState.setPlatformY(y);
                }

                // The player is snapped only once its y reaches the standing height. This sets
                // state directly, bypassing setState.
                if (player.y >= y
                        && player.state != 8
                        && this.enabled) {
                    // Set platforming state.
                    player.state = 8;

                    // Set velocity for platforming.
                    player.velocityX = 0;
                    player.velocityY = 0;

                    // Set to the amended position.
                    player.setY2(y);
                    player.state = 8;
                }

                // Save the platform's horizontal extent.
                GameState.setPlatformLeft(x);
                // Unlike the 2007 branch, the extent is saved on every call, whether or not the
                // player was snapped.
                GameState.setPlatformRight(right);
            }
        }
    }
}
