// Stand-in for Minecraft's player entity; the mod's mixin modifies getDisplayName.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public abstract class Player {

    private final GameProfile gameProfile;

    protected Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public UUID getUUID() {
        return gameProfile.id();
    }

    public Component getDisplayName() {
        // Plain profile name only; Minecraft's adds team formatting and a hover event.
        return Component.literal(gameProfile.name());
    }
}
