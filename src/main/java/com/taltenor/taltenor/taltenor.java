/*
 * Common entrypoint holding the mod id and the shared logger used by the client classes; its
 * initialization only logs one line.
 */
package com.taltenor.taltenor;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class taltenor implements ModInitializer {

    public static final String MOD_ID = "taltenor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("TalteNor initialized.");
    }
}
