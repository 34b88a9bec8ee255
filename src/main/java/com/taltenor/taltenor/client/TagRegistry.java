/*
 * Looks up each player's tier in four gamemodes over HTTP and keeps the results in per-gamemode
 * caches keyed by both UUID and lowercase name. fetchAndCache and refreshAndCache start one async
 * request per gamemode, guarded by PENDING. resolve then picks one cached tier per name according
 * to the configured TierMode. getPrefix, getFullName and buildFromName tag a known name.
 * deepReplace scans arbitrary text for any cached name and rebuilds the component with tags
 * inserted, wrapping each insert in MARKER characters so repeated passes skip it.
 */
package com.taltenor.taltenor.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltenor.taltenor.taltenor;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

public class TagRegistry {

    /**
     * The base address can be overridden with the taltenor.api system property; each gamemode
     * endpoint is this base plus a path, and the UUID string is appended per request.
     */
    private static final String API_BASE = System.getProperty("taltenor.api", "https://nexustiers.com");

    private enum Gamemode {
        CRYSTAL("Crystal",     API_BASE + "/tier/",         0xE000),
        MACE("Mace",           API_BASE + "/mace/tier/",    0xE001),
        SPEARMACE("Spear Mace", API_BASE + "/spearmace/tier/", 0xE002),
        SMP("SMP",             API_BASE + "/smp/tier/",     0xE003);

        final String label;
        final String endpoint;
        final String iconChar;
        /**
         * Tier ids for this gamemode, keyed by both the UUID string and the lowercase in-game name
         * returned by the server. The hyphens in UUID strings are what deepReplace uses to tell
         * the two kinds of key apart.
         */
        final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();

        Gamemode(String label, String endpoint, int iconCodepoint) {
            this.label = label;
            this.endpoint = endpoint;
            // The codepoint is narrowed to a single char, so it must fit in 16 bits; the resulting
            // string is drawn next to the tier text as this gamemode's icon.
            this.iconChar = String.valueOf((char) iconCodepoint);
        }
    }

    // Tracks UUIDs currently being fetched to avoid duplicate in-flight requests
    private static final ConcurrentHashMap<String, Boolean> PENDING = new ConcurrentHashMap<>();

    // Lowercase name of each UUID, so a 404 can drop its name key too
    private static final ConcurrentHashMap<String, String> NAMES = new ConcurrentHashMap<>();

    /**
     * One client is shared by all gamemode requests. Its connect timeout and the 5 second request
     * timeout in doFetchOne together bound how long one request can hang.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .build();

    /**
     * Any tag missing from this map, including a tier id the server returns outside these ten,
     * falls back to white through getColor.
     */
    private static final Map<String, Integer> COLORS = Map.ofEntries(
            Map.entry("LT5", 0x95A5A6),
            Map.entry("HT5", 0x95A5A6),
            Map.entry("LT4", 0x00E1FF),
            Map.entry("HT4", 0x00E1FF),
            Map.entry("LT3", 0xC27C0E),
            Map.entry("HT3", 0xE67E22),
            Map.entry("LT2", 0x979C9F),
            Map.entry("HT2", 0x95A5A6),
            Map.entry("LT1", 0xC39C00),
            Map.entry("HT1", 0xF1C40F)
    );

    // Marker inserted around injected name/tag blocks so already-processed occurrences are skipped
    private static final char MARKER = '\u200C';

    private static int getColor(String tag) {
        return COLORS.getOrDefault(tag, 0xFFFFFF);
    }

    /** Fetches all gamemode tiers for a player by UUID. No-op if a fetch is already pending. */
    public static void fetchAndCache(UUID uuid) {
        String key = uuid.toString();
        // putIfAbsent returns null only for the first caller. A second call for the same UUID
        // while its requests run returns without fetching, and doFetch clears the flag once all
        // gamemodes finish.
        if (PENDING.putIfAbsent(key, true) != null) return;
        doFetch(key);
    }

    /** Re-fetches a player by UUID, overwriting existing cache entries. */
    public static void refreshAndCache(UUID uuid) {
        String key = uuid.toString();
        // Unlike fetchAndCache, this ignores an existing PENDING flag and always starts new
        // requests, so they can overlap requests already running for the same UUID.
        PENDING.put(key, true);
        doFetch(key);
    }

    private static void doFetch(String key) {
        // Starts the four gamemode requests in parallel rather than one after another; runAsync is
        // given no executor, so they run on the common fork-join pool.
        CompletableFuture<?>[] fetches = Arrays.stream(Gamemode.values())
                .map(gm -> doFetchOne(key, gm))
                .toArray(CompletableFuture[]::new);

        // allOf completes once every request has ended. Each doFetchOne catches its own
        // exceptions, so the PENDING flag is removed whether the requests succeed, return 404 or
        // fail.
        CompletableFuture.allOf(fetches).whenComplete((v, ex) -> PENDING.remove(key));
    }

    private static CompletableFuture<Void> doFetchOne(String key, Gamemode gm) {
        return CompletableFuture.runAsync(() -> {
            try {
                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(gm.endpoint + key))
                        .timeout(Duration.ofSeconds(5))
                        .GET()
                        .build();

                HttpResponse<String> response =
                        HTTP.send(request, HttpResponse.BodyHandlers.ofString());

                // Only 200 and 404 change the cache; any other status leaves existing entries
                // untouched, so a server error keeps the last known tier.
                if (response.statusCode() == 200) {
                    JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
                    String tierId = json.get("tier_id").getAsString();
                    String ign = json.get("ign").getAsString().toLowerCase();
                    gm.cache.put(key, tierId);
                    // The name key is lowercase so that resolve and findCased, which lowercase
                    // their input, can find it. NAMES remembers it so a later 404 can drop the
                    // name key as well.
                    gm.cache.put(ign, tierId);
                    NAMES.put(key, ign);
                    taltenor.LOGGER.info("[NovaTagger] Refreshed {} {} ({}) → {}", gm.label, ign, key, tierId);
                } else if (response.statusCode() == 404) {
                    // A 404 removes the UUID key and the remembered name key from this gamemode
                    // only. If NAMES has no entry for the UUID, equals(null) is false and only the
                    // UUID key is removed.
                    gm.cache.entrySet().removeIf(e -> e.getKey().equals(key) || e.getKey().equals(NAMES.get(key)));
                    taltenor.LOGGER.debug("[NovaTagger] No {} tier for UUID {}", gm.label, key);
                }
            } catch (Exception e) {
                taltenor.LOGGER.warn("[NovaTagger] Could not fetch {} tier for {}: {}", gm.label, key, e.getMessage());
            }
        });
    }

    public static void clearAll() {
        for (Gamemode gm : Gamemode.values()) gm.cache.clear();
        // Clearing PENDING lets fetchAndCache start new requests even for UUIDs whose earlier
        // requests are still running.
        PENDING.clear();
    }

    // Lower rank = higher tier (HT1 is best, LT5 is worst)
    private static int rank(String tag) {
        // Tags shorter than three chars, or whose tail after the second char is not an integer,
        // rank last at Integer.MAX_VALUE.
        if (tag == null || tag.length() < 3) return Integer.MAX_VALUE;
        try {
            boolean high = tag.charAt(0) == 'H';
            int num = Integer.parseInt(tag.substring(2));
            // Worked values: HT1 gives 1*2-1 = 1, LT1 gives 2, HT3 gives 5 and LT5 gives 10. Only
            // a leading 'H' counts as high.
            return num * 2 - (high ? 1 : 0);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Pairs the chosen tier id with the icon of the gamemode it came from, so the block builders
     * draw the matching icon.
     */
    private record ResolvedTag(String tag, String iconChar) {}

    private static ResolvedTag resolve(String username) {
        // Name keys are stored in lowercase, so this makes the lookup case-insensitive.
        String key = username.toLowerCase();

        // VANILLA reads the Crystal cache. Any single-gamemode choice yields no tag when that
        // gamemode has no tier, even if another gamemode has one.
        Gamemode only = switch (NexusConfig.get().mode) {
            case VANILLA   -> Gamemode.CRYSTAL;
            case MACE      -> Gamemode.MACE;
            case SPEARMACE -> Gamemode.SPEARMACE;
            case SMP       -> Gamemode.SMP;
            case HIGHEST   -> null;
        };

        if (only != null) {
            String tag = only.cache.get(key);
            return tag != null ? new ResolvedTag(tag, only.iconChar) : null;
        }

        // Highest tier — pick the gamemode with the best tier
        ResolvedTag best = null;
        int bestRank = Integer.MAX_VALUE;

        // Ties keep the earlier gamemode in declaration order because the comparison is strict:
        // HT3 in Crystal and HT3 in SMP both rank 5, so Crystal wins. The best == null check lets
        // even an unparsable tag win when it is the first one found.
        for (Gamemode gm : Gamemode.values()) {
            String tag = gm.cache.get(key);
            if (tag == null) continue;
            int r = rank(tag);
            if (best == null || r < bestRank) {
                best = new ResolvedTag(tag, gm.iconChar);
                bestRank = r;
            }
        }

        return best;
    }

    private static MutableComponent leftBlock(ResolvedTag rt) {
        Style style = Style.EMPTY.withColor(TextColor.fromRgb(getColor(rt.tag())));
        MutableComponent icon = Component.literal(rt.iconChar())
                .withStyle(ChatFormatting.WHITE);
        // White icon first, then the tier text in its tier colour ending in a separator, e.g. icon
        // + " HT2 | " before the name that follows.
        return Component.empty().append(icon).append(Component.literal(" " + rt.tag() + " | ").setStyle(style));
    }

    private static MutableComponent rightBlock(ResolvedTag rt) {
        Style style = Style.EMPTY.withColor(TextColor.fromRgb(getColor(rt.tag())));
        MutableComponent icon = Component.literal(rt.iconChar())
                .withStyle(ChatFormatting.WHITE);
        // Mirror of leftBlock for use after a name: separator, tier text, then the white icon at
        // the end.
        return Component.empty().append(Component.literal(" | " + rt.tag() + " ").setStyle(style)).append(icon);
    }

    /** Returns a styled left-side tier prefix, or null if none cached. */
    public static MutableComponent getPrefix(String username) {
        ResolvedTag rt = resolve(username);
        return rt == null ? null : leftBlock(rt);
    }

    /** Wraps an existing name component with the player's tier tag. */
    public static Component getFullName(String username, Component original) {
        ResolvedTag rt = resolve(username);
        if (rt == null) return original;
        if (NexusConfig.get().placement == NexusConfig.Placement.RIGHT) {
            // A copy of original is appended, so the caller's component is not made a child of the
            // new one.
            return Component.empty().append(original.copy()).append(rightBlock(rt));
        }
        return Component.empty().append(leftBlock(rt)).append(original.copy());
    }

    /** Builds a tagged name component from the raw name string. */
    public static Component buildFromName(String username) {
        ResolvedTag rt = resolve(username);
        // Without a cached tier the plain name is returned, so callers always get a component.
        if (rt == null) return Component.literal(username);
        if (NexusConfig.get().placement == NexusConfig.Placement.RIGHT) {
            return Component.empty().append(Component.literal(username)).append(rightBlock(rt));
        }
        return Component.empty().append(leftBlock(rt)).append(Component.literal(username));
    }

    public static Component deepReplace(Component original) {
        String text = original.getString();

        // Collect unique usernames from all gamemode caches
        Set<String> names = new LinkedHashSet<>();
        for (Gamemode gm : Gamemode.values()) {
            for (String key : gm.cache.keySet()) {
                // Keys containing a hyphen are treated as UUID strings and skipped, so only name
                // keys are searched for.
                if (!key.contains("-")) names.add(key);
            }
        }

        // Try each registered name on the full text
        for (String key : names) {
            // Only the casing of the first whole-word case-insensitive hit is used, and deepReplaceOne then
            // searches for that exact casing.
            String found = findCased(text, key);
            if (found == null) continue;
            // Each pass works on the component returned by the previous one, so later names see
            // the markers already inserted around earlier tags.
            original = deepReplaceOne(original, found, key);
        }

        return original;
    }

    /** Finds the actual substring in full text that matches key case-insensitively as a whole word, or null. */
    private static String findCased(String full, String lowerName) {
        // Searching a lowercased copy and then slicing the original text gives back the real
        // casing. For example, key 'steve' in 'hi Steve!' is found at index 3, and 'Steve' is
        // returned.
        String lower = full.toLowerCase();
        int idx = lower.indexOf(lowerName);
        // A hit touching a word character on either side is rejected, and the search resumes one
        // char later, so 'steve' inside 'steven' is skipped.
        while (idx != -1 && (wordCharAt(full, idx - 1) || wordCharAt(full, idx + lowerName.length()))) {
            idx = lower.indexOf(lowerName, idx + 1);
        }
        if (idx == -1) return null;
        return full.substring(idx, idx + lowerName.length());
    }

    /** True when full has a letter, digit or underscore at i. */
    private static boolean wordCharAt(String full, int i) {
        // Out-of-range indices count as non-word, so a name at the very start or end of the text
        // still matches.
        return i >= 0 && i < full.length() && (Character.isLetterOrDigit(full.charAt(i)) || full.charAt(i) == '_');
    }

    /**
     * One visible character with the style it was drawn in, so the text can be cut at any index
     * and restyled exactly.
     */
    private record StyledChar(char c, Style style) {}

    private static Component deepReplaceOne(
            Component original, String targetName, String registryKey) {

        // Quick exit on the plain string before paying for the per-character flattening below.
        if (!original.getString().contains(targetName)) return original;

        // The tier is resolved by the lowercase registry key, not by the casing found in the text.
        ResolvedTag rt = resolve(registryKey);
        if (rt == null) return original;

        ArrayList<StyledChar> chars = new ArrayList<>();
        StringBuilder fullBuilder = new StringBuilder();
        // Flattens the component tree into one string plus a parallel list of styled chars of the
        // same length, so an index into full is also an index into chars. Returning empty keeps
        // the visitor going through every piece.
        original.visit((style, str) -> {
            fullBuilder.append(str);
            for (int i = 0; i < str.length(); i++) chars.add(new StyledChar(str.charAt(i), style));
            return Optional.empty();
        }, Style.EMPTY);
        String full = fullBuilder.toString();

        if (!full.contains(targetName)) return original;

        // Build list of [start, end] index ranges for each occurrence not already wrapped by markers
        ArrayList<int[]> matches = new ArrayList<>();
        int searchFrom = 0;
        int idx;
        // The search restarts after the end of each hit, so occurrences never overlap.
        while ((idx = full.indexOf(targetName, searchFrom)) != -1) {
            // Count how many markers appear before idx
            int markersBefore = 0;
            for (int i = 0; i < idx; i++) {
                if (full.charAt(i) == MARKER) markersBefore++;
            }
            // If even number of markers before us, we're NOT inside a marker pair
            if (markersBefore % 2 == 0 && !wordCharAt(full, idx - 1) && !wordCharAt(full, idx + targetName.length())) {
                matches.add(new int[]{idx, idx + targetName.length()});
            }
            searchFrom = idx + targetName.length();
        }

        // If every hit was inside a tag or part of a longer word, the original is returned
        // unchanged rather than a rebuilt copy.
        if (matches.isEmpty()) return original;

        boolean right = NexusConfig.get().placement == NexusConfig.Placement.RIGHT;

        MutableComponent result = Component.empty();

        // Walk matches in order, building segments
        int i = 0;
        int matchIdx = 0;

        // Walks the chars once, copying plain runs up to the next match and emitting a wrapped,
        // tagged copy of each match. For 'a Bob b' with match [2,5], it copies 0..2, wraps 2..5,
        // then copies 5..7.
        while (i < chars.size()) {
            // Are we at the start of a match?
            if (matchIdx < matches.size() && i == matches.get(matchIdx)[0]) {
                int matchEnd = matches.get(matchIdx)[1];

                MutableComponent nameComp = Component.empty();
                // The matched name keeps its original per-character styles.
                appendChunked(chars, i, matchEnd, nameComp);

                // The markers are plain literal text, so they become part of the string that the
                // next deepReplaceOne call scans and counts.
                result.append(Component.literal(String.valueOf(MARKER)));
                if (right) {
                    result.append(Component.empty().append(nameComp).append(rightBlock(rt)));
                } else {
                    result.append(Component.empty().append(leftBlock(rt)).append(nameComp));
                }
                result.append(Component.literal(String.valueOf(MARKER)));

                i = matchEnd;
                matchIdx++;
            } else {
                // Not at a match — find where the next match starts (or end of string)
                int nextMatchStart = matchIdx < matches.size() ? matches.get(matchIdx)[0] : chars.size();
                appendChunked(chars, i, nextMatchStart, result);
                i = nextMatchStart;
            }
        }

        // The result replaces the original tree with flat literal children, but each char keeps
        // its full Style, including any click or hover events, through appendChunked.
        return result;
    }

    /** Appends chars[from..to) into dest, grouping consecutive chars with the same style into one literal. */
    private static void appendChunked(ArrayList<StyledChar> chars, int from, int to,
                                       MutableComponent dest) {
        // An empty range appends nothing, which happens when a match starts at index 0 or ends
        // where the next one begins.
        if (from >= to) return;
        Style current = chars.get(from).style();
        StringBuilder chunk = new StringBuilder();
        for (int j = from; j < to; j++) {
            StyledChar sc = chars.get(j);
            // Style equality decides where runs break; chars styled A, A, B become two literals,
            // the first two chars in A and the last in B.
            if (!sc.style().equals(current)) {
                dest.append(Component.literal(chunk.toString()).setStyle(current));
                chunk.setLength(0);
                current = sc.style();
            }
            chunk.append(sc.c());
        }
        // Flushes the last run, which the loop itself never appends.
        if (!chunk.isEmpty()) {
            dest.append(Component.literal(chunk.toString()).setStyle(current));
        }
    }
}
