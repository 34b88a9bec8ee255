// Stand-in for Minecraft's registry access, passed to command registration.
package net.minecraft.commands;

public class CommandBuildContext {
}
