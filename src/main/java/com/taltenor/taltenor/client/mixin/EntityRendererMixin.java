/*
 * Replaces the value Player.getDisplayName returns with whatever TagRegistry.getFullName builds
 * from the player's profile name and the original display name.
 */
package com.taltenor.taltenor.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.taltenor.taltenor.client.TagRegistry;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Player.class)
public abstract class EntityRendererMixin {

    /**
     * Runs at each return of getDisplayName, so the vanilla component is already built and is
     * handed on as the original.
     */
    @ModifyReturnValue(method = "getDisplayName", at = @At("RETURN"))
    private Component modifyNametag(Component original) {
        // The mixin is applied onto Player, so this is a Player at runtime
        var self = (Player) (Object) this;
        return TagRegistry.getFullName(self.getGameProfile().name(), original);
    }
}
