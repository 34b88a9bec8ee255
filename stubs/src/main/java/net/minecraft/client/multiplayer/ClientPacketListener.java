// Stand-in for Minecraft's connection handler, passed to the connection events.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
