/*
 * Keeps an in-memory map of dungeon definitions, rebuilt by reload from two sources: JSON bundled
 * in resources under dungeons, and editable copies under the config folder
 * cobblemondungeon/dungeons. reload registers bundled definitions first, then writes any missing
 * editable files for them, then reads the config folder so that config entries under the same key
 * replace bundled ones. save, renameEditable and deleteEditable change the config files and then
 * patch the map in place. Removals by delete or rename are recorded as marker files under
 * .deleted, which each later reload reads before registering any id. In the folder layout, trainer
 * pools and join UI text live in their own files beside definition.json.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import jp.fenvinia.cobblemondungeon.Cobblemondungeon;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonJoinConditionDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonJoinConditionType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonJoinUiDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPartyDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPoolFile;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

final class DungeonRegistry {
    /**
     * Shared by every read and write here; pretty printing makes the exported config files
     * indented, multi-line JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String JSON_EXTENSION = ".json";
    private static final String DEFINITION_FILE = "definition.json";
    private static final String MOB_POOL_FILE = "mob_pool.json";
    private static final String MINIBOSS_POOL_FILE = "miniboss_pool.json";
    private static final String BOSS_POOL_FILE = "boss_pool.json";
    private static final String JOIN_UI_FILE = "join_ui.json";
    /**
     * Holds one marker file per removed id; loadEditableDefinitions skips a folder of this name so
     * it is never read as a dungeon.
     */
    private static final String DELETED_DIRECTORY = ".deleted";
    private static final String DELETED_MARKER_EXTENSION = ".txt";

    /**
     * Keyed by registry id rather than dungeon id, so several entries can share an id.
     * LinkedHashMap keeps first-insertion order, and putting an existing key again keeps its
     * original position.
     */
    private final Map<class_2960, DungeonDefinition> definitions = new LinkedHashMap<>();

    /**
     * Rebuilds the map from scratch, and the order of steps matters. Bundled definitions go in
     * first, exportMissingEditableDefinitions then writes only the missing editable files for
     * them, and loadEditableDefinitions puts config entries last. A failure in one file is logged
     * and only that file is skipped.
     */
    void reload(class_3300 resourceManager) {
        this.definitions.clear();
        // Read once up front; the bundled pass and the config pass both skip any id in this set.
        Set<String> deletedIds = deletedDungeonIds();
        // Lists every .json under dungeons, pool and join UI files included; the map is kept so
        // loadBundledPool and loadBundledJoinUi can look up their files by location later.
        Map<class_2960, class_3298> resources = resourceManager.method_14488("dungeons", location -> location.method_12832().endsWith(JSON_EXTENSION));
        Map<String, DungeonDefinition> groupedDefinitions = new LinkedHashMap<>();

        for (Map.Entry<class_2960, class_3298> entry : resources.entrySet()) {
            try (InputStreamReader reader = new InputStreamReader(entry.getValue().method_14482(), StandardCharsets.UTF_8)) {
                String path = entry.getKey().method_12832();
                // Folder layout: the id comes from the folder name in the path, not from the JSON.
                if (path.startsWith("dungeons/") && path.endsWith("/" + DEFINITION_FILE)) {
                    DungeonDefinition definition = GSON.fromJson(reader, DungeonDefinition.class);
                    // Gson yields null for an empty file, which is skipped.
                    if (definition == null) {
                        continue;
                    }
                    sanitizeDefinition(definition);
                    // For dungeons/cave/definition.json (length 29), the substring runs from index
                    // 9 to 29 - 16 = 13, giving the id cave.
                    String dungeonId = path.substring("dungeons/".length(), path.length() - ("/" + DEFINITION_FILE).length());
                    if (deletedIds.contains(dungeonId)) {
                        continue;
                    }
                    // The key is the resource location exactly as listed.
                    definition.setRegistryId(entry.getKey());
                    // Held back so that pools and join UI are attached in a second pass; these
                    // entries then come after the flat definitions in map order.
                    groupedDefinitions.put(dungeonId, definition);
                    continue;
                }

                // Any other file inside a dungeon folder, such as pool or join UI JSON, is skipped
                // here and read later through loadBundledPool or loadBundledJoinUi.
                if (path.startsWith("dungeons/") && path.substring("dungeons/".length()).contains("/")) {
                    continue;
                }

                // Flat layout: dungeons/<name>.json is a definition on its own, and no separate
                // pool or join UI files are read for it.
                DungeonDefinition definition = GSON.fromJson(reader, DungeonDefinition.class);
                if (definition == null) {
                    continue;
                }
                sanitizeDefinition(definition);
                // Here the deleted check uses the id from the JSON, since the path carries no
                // folder name.
                if (deletedIds.contains(definition.id())) {
                    continue;
                }
                // Keyed as its config copy will be, so that the copy replaces it below.
                definition.setRegistryId(class_2960.method_60655("cobblemondungeon", "dungeons/" + definition.id() + "/" + DEFINITION_FILE));
                this.definitions.put(definition.registryId(), definition);
            } catch (Exception exception) {
                Cobblemondungeon.LOGGER.error("Failed to load dungeon definition {}", entry.getKey(), exception);
            }
        }

        // Attaches the three trainer pools and the join UI from sibling files, each falling back
        // to an empty list or the default UI when absent or broken, then registers the definition;
        // a flat entry under the same key is replaced.
        for (Map.Entry<String, DungeonDefinition> entry : groupedDefinitions.entrySet()) {
            String dungeonId = entry.getKey();
            DungeonDefinition definition = entry.getValue();
            definition.setMobTrainerPool(loadBundledPool(resources, dungeonId, MOB_POOL_FILE));
            definition.setMinibossTrainerPool(loadBundledPool(resources, dungeonId, MINIBOSS_POOL_FILE));
            definition.setBossTrainerPool(loadBundledPool(resources, dungeonId, BOSS_POOL_FILE));
            definition.setJoinUi(loadBundledJoinUi(resources, dungeonId, definition));
            this.definitions.put(definition.registryId(), definition);
        }

        // Must run before loadEditableDefinitions: at this point the map holds only bundled
        // definitions, so only they are exported.
        exportMissingEditableDefinitions(deletedIds);
        loadEditableDefinitions(deletedIds);
        Cobblemondungeon.LOGGER.info("Loaded {} dungeon definitions", this.definitions.size());
    }

    /**
     * Linear scan in map order; when several entries share an id, the earliest inserted wins. An
     * unknown id gives an empty Optional.
     */
    Optional<DungeonDefinition> get(String id) {
        return this.definitions.values().stream().filter(def -> def.id().equals(id)).findFirst();
    }

    /**
     * Returns the map's live values view, not a snapshot, so it follows later reloads, saves and
     * deletes.
     */
    Collection<DungeonDefinition> all() {
        return this.definitions.values();
    }

    /**
     * A registered definition comes back as a deep copy, so edits stay out of the registry until
     * save. An unknown id gets a new definition keyed as a flat dungeons/<id>.json, which save
     * then rekeys to the folder form.
     */
    DungeonDefinition getOrCreateEditable(String id, String world) {
        Optional<DungeonDefinition> existing = get(id);
        if (existing.isPresent()) {
            return cloneDefinition(existing.get());
        }
        DungeonDefinition definition = DungeonDefinition.create(id, world);
        definition.setRegistryId(class_2960.method_60655("cobblemondungeon", "dungeons/" + id + JSON_EXTENSION));
        return definition;
    }

    /**
     * The deleted marker is removed first so the next reload keeps the id; then all five files are
     * overwritten, and only after that is the map updated. A failed write leaves the map untouched
     * and surfaces as IllegalStateException.
     */
    void save(DungeonDefinition definition) {
        try {
            unmarkDeleted(definition.id());
        writeEditableDefinition(definition, true);
            definition.setRegistryId(class_2960.method_60655("cobblemondungeon", "dungeons/" + definition.id() + "/" + DEFINITION_FILE));
            // Removes every entry with this id, including a bundled or flat one under another key,
            // so get then finds only the saved definition.
            this.definitions.entrySet().removeIf(entry -> definition.id().equals(entry.getValue().id()));
            this.definitions.put(definition.registryId(), definition);
        } catch (Exception exception) {
            throw new IllegalStateException("Failed to save dungeon definition " + definition.id(), exception);
        }
    }

    /**
     * Only a dungeon with a config folder can be renamed. Blank ids, equal ids and a new id that
     * is already taken are all rejected before any file is touched.
     */
    void renameEditable(String oldId, String newId) {
        if (oldId == null || oldId.isBlank() || newId == null || newId.isBlank()) {
            throw new IllegalArgumentException("Dungeon ids must not be blank.");
        }
        if (oldId.equals(newId)) {
            throw new IllegalArgumentException("New dungeon id must be different.");
        }
        if (get(newId).isPresent()) {
            throw new IllegalArgumentException("Target dungeon already exists: " + newId);
        }

        Path oldDirectory = configDirectory().resolve(oldId);
        if (!Files.isDirectory(oldDirectory)) {
            throw new IllegalStateException("Only editable dungeons can be renamed.");
        }

        Optional<DungeonDefinition> optional = get(oldId);
        if (optional.isEmpty()) {
            throw new IllegalArgumentException("Dungeon not found: " + oldId);
        }

        DungeonDefinition renamed = cloneDefinition(optional.get());
        renamed.setId(newId);
        // The new folder is written before the old one is removed, so a failed save leaves the old
        // dungeon as it was.
        save(renamed);

        try {
            // If this throws, the new folder and its map entry already exist, so both ids stay on
            // disk and the old entry stays in the map.
            deleteDirectoryRecursively(oldDirectory);
            // As for a delete, the marker stops a bundled copy of the old id from coming back.
            markDeleted(oldId);
        } catch (Exception exception) {
            throw new IllegalStateException("Failed to remove old dungeon directory " + oldId, exception);
        }

        // save already registered the new id, and this line drops the old one. The put below uses
        // the same key save set, so it only replaces the existing entry.
        this.definitions.entrySet().removeIf(entry -> oldId.equals(entry.getValue().id()));
        renamed.setRegistryId(class_2960.method_60655("cobblemondungeon", "dungeons/" + newId + "/" + DEFINITION_FILE));
        this.definitions.put(renamed.registryId(), renamed);
    }

    /**
     * Same checks as renameEditable: the id needs a config folder and a registered definition. The
     * folder is removed and a marker written so that bundled data for this id is ignored on later
     * reloads.
     */
    void deleteEditable(String id) {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Dungeon id must not be blank.");
        }

        Path directory = configDirectory().resolve(id);
        if (!Files.isDirectory(directory)) {
            throw new IllegalStateException("Only editable dungeons can be deleted.");
        }

        if (get(id).isEmpty()) {
            throw new IllegalArgumentException("Dungeon not found: " + id);
        }

        try {
            deleteDirectoryRecursively(directory);
            markDeleted(id);
        } catch (Exception exception) {
            throw new IllegalStateException("Failed to delete dungeon directory " + id, exception);
        }

        // The map is updated last, so a failed delete keeps the entry registered.
        this.definitions.entrySet().removeIf(entry -> id.equals(entry.getValue().id()));
    }

    /**
     * Writes each registered definition to config without overwriting: missing files are created,
     * and existing definition.json and join_ui.json files only gain fields that are blank in them.
     * It iterates over a copy of the values.
     */
    private void exportMissingEditableDefinitions(Set<String> deletedIds) {
        for (DungeonDefinition definition : new ArrayList<>(this.definitions.values())) {
            if (deletedIds.contains(definition.id())) {
                continue;
            }
            try {
                writeEditableDefinition(definition, false);
            } catch (Exception exception) {
                Cobblemondungeon.LOGGER.error("Failed to export editable dungeon definition {}", definition.id(), exception);
            }
        }
    }

    /**
     * Reads each direct child of the config folder. A folder holding definition.json becomes a
     * full definition with its pools and join UI, and a loose .json file becomes a definition on
     * its own. A missing config folder means no entries, and each failing entry is logged and
     * skipped.
     */
    private void loadEditableDefinitions(Set<String> deletedIds) {
        Path directory = configDirectory();
        if (!Files.isDirectory(directory)) {
            return;
        }

        try (Stream<Path> paths = Files.list(directory)) {
            paths.forEach(path -> {
                try {
                    if (Files.isDirectory(path)) {
                        String directoryName = path.getFileName().toString();
                        // The folder name is matched against the marked ids here, and the id in
                        // the JSON is checked again below, since the two may differ.
                        if (DELETED_DIRECTORY.equals(directoryName) || deletedIds.contains(directoryName)) {
                            return;
                        }
                        Path definitionPath = path.resolve(DEFINITION_FILE);
                        if (!Files.isRegularFile(definitionPath)) {
                            return;
                        }
                        DungeonDefinition definition = readDefinitionFile(definitionPath);
                        if (definition == null) {
                            return;
                        }
                        sanitizeDefinition(definition);
                        if (deletedIds.contains(definition.id())) {
                            return;
                        }
                        definition.setMobTrainerPool(loadEditablePool(path.resolve(MOB_POOL_FILE)));
                        definition.setMinibossTrainerPool(loadEditablePool(path.resolve(MINIBOSS_POOL_FILE)));
                        definition.setBossTrainerPool(loadEditablePool(path.resolve(BOSS_POOL_FILE)));
                        definition.setJoinUi(loadEditableJoinUi(path.resolve(JOIN_UI_FILE), definition));
                        // Keyed by folder name, not by the id in the JSON, in the same
                        // dungeons/<folder>/definition.json form that save and the bundled flat
                        // pass use.
                        definition.setRegistryId(class_2960.method_60655("cobblemondungeon", "dungeons/" + path.getFileName() + "/" + DEFINITION_FILE));
                        this.definitions.put(definition.registryId(), definition);
                        return;
                    }

                    // Loose .json files are flat definitions; no pool or join UI files are read
                    // for them.
                    if (!path.getFileName().toString().endsWith(JSON_EXTENSION)) {
                        return;
                    }

                    try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                        DungeonDefinition definition = GSON.fromJson(reader, DungeonDefinition.class);
                        if (definition == null) {
                            return;
                        }
                        sanitizeDefinition(definition);
                        if (deletedIds.contains(definition.id())) {
                            return;
                        }
                        // Keyed by file name: cave.json gives cobblemondungeon:dungeons/cave.json,
                        // the same form getOrCreateEditable uses for new ids.
                        definition.setRegistryId(class_2960.method_60655("cobblemondungeon", "dungeons/" + path.getFileName().toString()));
        this.definitions.put(definition.registryId(), definition);
                    }
                } catch (Exception loadException) {
                    Cobblemondungeon.LOGGER.error("Failed to load editable dungeon definition {}", path, loadException);
                }
            });
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error("Failed to enumerate editable dungeon definitions", exception);
        }
    }

    /**
     * Deep copy made by a JSON round trip. The copy is sanitized like a loaded definition and
     * takes the source's registry id, so it maps to the same key.
     */
    private DungeonDefinition cloneDefinition(DungeonDefinition definition) {
        DungeonDefinition copy = GSON.fromJson(GSON.toJson(definition), DungeonDefinition.class);
        sanitizeDefinition(copy);
        copy.setRegistryId(definition.registryId());
        // joinUi is transient, so it takes its own round trip.
        copy.setJoinUi(GSON.fromJson(GSON.toJson(definition.joinUi()), DungeonJoinUiDefinition.class));
        return copy;
    }

    /**
     * Resolved on each call as <Fabric config dir>/cobblemondungeon/dungeons.
     */
    private Path configDirectory() {
        return FabricLoader.getInstance().getConfigDir().resolve("cobblemondungeon").resolve("dungeons");
    }

    private Path deletedDirectory() {
        return configDirectory().resolve(DELETED_DIRECTORY);
    }

    // Marker files are named after the URL-safe Base64 form of the dungeon id.
    private Path deletedMarkerPath(String id) {
        // The URL-safe alphabet uses - and _ instead of + and /, so any id gives a single file
        // name; for example, cave encodes to Y2F2ZQ, giving Y2F2ZQ.txt.
        String fileName = Base64.getUrlEncoder().withoutPadding().encodeToString(id.getBytes(StandardCharsets.UTF_8)) + DELETED_MARKER_EXTENSION;
        return deletedDirectory().resolve(fileName);
    }

    /**
     * The ids come from the trimmed contents of the marker files, not from their names. Blank
     * markers are ignored, a missing .deleted folder gives an empty set, and unreadable markers
     * are logged and skipped.
     */
    private Set<String> deletedDungeonIds() {
        Set<String> ids = new HashSet<>();
        Path directory = deletedDirectory();
        if (!Files.isDirectory(directory)) {
            return ids;
        }

        try (Stream<Path> paths = Files.list(directory)) {
            paths.filter(Files::isRegularFile).forEach(path -> {
                try {
                    String id = Files.readString(path, StandardCharsets.UTF_8).trim();
                    if (!id.isBlank()) {
                        ids.add(id);
                    }
                } catch (Exception readException) {
                    Cobblemondungeon.LOGGER.error("Failed to read deleted dungeon marker {}", path, readException);
                }
            });
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error("Failed to enumerate deleted dungeon markers", exception);
        }
        return ids;
    }

    /**
     * Writes the plain id into the marker so deletedDungeonIds can read it back without decoding
     * the file name.
     */
    private void markDeleted(String id) throws Exception {
        Files.createDirectories(deletedDirectory());
        Files.writeString(deletedMarkerPath(id), id, StandardCharsets.UTF_8);
    }

    /**
     * Raises no error when there is no marker, so save can call it for any id.
     */
    private void unmarkDeleted(String id) throws Exception {
        Files.deleteIfExists(deletedMarkerPath(id));
    }

    /**
     * Returns null for an empty file; callers check for this.
     */
    private DungeonDefinition readDefinitionFile(Path path) throws Exception {
        try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
        return GSON.fromJson(reader, DungeonDefinition.class);
        }
    }

    /**
     * A missing directory is treated as already deleted.
     */
    private void deleteDirectoryRecursively(Path directory) throws Exception {
        if (!Files.exists(directory)) {
            return;
        }

        try (Stream<Path> paths = Files.walk(directory)) {
            // In reverse order each path inside a folder comes before the folder itself, so files
            // are removed before the folders that hold them, and every folder is empty when its
            // turn comes.
            paths.sorted(Comparator.reverseOrder()).forEach(path -> {
                try {
                    Files.deleteIfExists(path);
                } catch (Exception deleteException) {
                    // Checked exceptions cannot leave the lambda, so they are wrapped here and
                    // unwrapped below, and the original cause is rethrown.
                    throw new RuntimeException(deleteException);
                }
            });
        } catch (RuntimeException exception) {
            if (exception.getCause() instanceof Exception cause) {
                throw cause;
            }
            throw exception;
        }
    }

    private List<DungeonTrainerPartyDefinition> loadBundledPool(Map<class_2960, class_3298> resources, String dungeonId, String fileName) {
        class_2960 location = class_2960.method_60655("cobblemondungeon", "dungeons/" + dungeonId + "/" + fileName);
        class_3298 resource = resources.get(location);
        if (resource == null) {
            return new ArrayList<>();
        }
        try (InputStreamReader reader = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8)) {
            DungeonTrainerPoolFile poolFile = GSON.fromJson(reader, DungeonTrainerPoolFile.class);
            return poolFile == null ? new ArrayList<>() : new ArrayList<>(poolFile.entries());
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error("Failed to load bundled dungeon pool {} {}", dungeonId, fileName, exception);
            return new ArrayList<>();
        }
    }

    /**
     * Reads the same pool format from disk, with the same fallbacks as loadBundledPool.
     */
    private List<DungeonTrainerPartyDefinition> loadEditablePool(Path path) {
        if (!Files.isRegularFile(path)) {
            return new ArrayList<>();
        }
        try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            DungeonTrainerPoolFile poolFile = GSON.fromJson(reader, DungeonTrainerPoolFile.class);
            return poolFile == null ? new ArrayList<>() : new ArrayList<>(poolFile.entries());
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error("Failed to load editable dungeon pool {}", path, exception);
            return new ArrayList<>();
        }
    }

    private void savePoolFile(Path path, List<DungeonTrainerPartyDefinition> entries) throws Exception {
        try (BufferedWriter writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
        GSON.toJson(DungeonTrainerPoolFile.of(entries), writer);
        }
    }

    /**
     * The folder is named after definition.id(). The clone keeps the caller's definition unchanged
     * while its pools are emptied, so definition.json is written with empty pools and the entries
     * go only to the three pool files.
     */
    private void writeEditableDefinition(DungeonDefinition definition, boolean overwrite) throws Exception {
        Path directory = configDirectory().resolve(definition.id());
        Files.createDirectories(directory);
        DungeonDefinition copy = cloneDefinition(definition);
        List<DungeonTrainerPartyDefinition> mobPool = new ArrayList<>(copy.mobTrainerPool());
        List<DungeonTrainerPartyDefinition> minibossPool = new ArrayList<>(copy.minibossTrainerPool());
        List<DungeonTrainerPartyDefinition> bossPool = new ArrayList<>(copy.bossTrainerPool());
        copy.setMobTrainerPool(List.of());
        copy.setMinibossTrainerPool(List.of());
        copy.setBossTrainerPool(List.of());
        writeMergedDefinitionIfNeeded(directory.resolve(DEFINITION_FILE), copy, overwrite);
        writeJsonIfNeeded(directory.resolve(MOB_POOL_FILE), DungeonTrainerPoolFile.of(mobPool), overwrite);
        writeJsonIfNeeded(directory.resolve(MINIBOSS_POOL_FILE), DungeonTrainerPoolFile.of(minibossPool), overwrite);
        writeJsonIfNeeded(directory.resolve(BOSS_POOL_FILE), DungeonTrainerPoolFile.of(bossPool), overwrite);
        writeJoinUiIfNeeded(directory.resolve(JOIN_UI_FILE), definition, overwrite);
    }

    /**
     * With overwrite false, an existing path is left as it is, even when its content differs from
     * data.
     */
    private void writeJsonIfNeeded(Path path, Object data, boolean overwrite) throws Exception {
        if (!overwrite && Files.exists(path)) {
            return;
        }
        try (BufferedWriter writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            GSON.toJson(data, writer);
        }
    }

    /**
     * When not overwriting and the file exists, the file is rewritten only if merging filled a
     * blank field, and an empty file, which parses to null, is left alone. Otherwise the merged
     * effective join UI replaces the file.
     */
    private void writeJoinUiIfNeeded(Path path, DungeonDefinition definition, boolean overwrite) throws Exception {
        DungeonJoinUiDefinition joinUi = effectiveJoinUi(definition);
        if (!overwrite && Files.isRegularFile(path)) {
            DungeonJoinUiDefinition editableJoinUi = readJoinUiFile(path);
            if (editableJoinUi == null) {
                return;
            }
            if (!mergeMissingJoinUiFields(editableJoinUi, joinUi)) {
                return;
            }
            try (BufferedWriter writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(editableJoinUi, writer);
            }
            return;
        }
        try (BufferedWriter writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            GSON.toJson(joinUi, writer);
        }
    }

    /**
     * Same pattern as writeJoinUiIfNeeded, for definition.json: an existing editable file keeps
     * its content and is rewritten only when a blank description or join NPC name was filled from
     * the bundled side.
     */
    private void writeMergedDefinitionIfNeeded(Path path, DungeonDefinition bundledDefinition, boolean overwrite) throws Exception {
        if (!overwrite && Files.isRegularFile(path)) {
            DungeonDefinition editableDefinition = readDefinitionFile(path);
            if (editableDefinition == null) {
                return;
            }
            if (!mergeMissingDefinitionFields(editableDefinition, bundledDefinition)) {
                return;
            }
            try (BufferedWriter writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(editableDefinition, writer);
            }
            return;
        }
        try (BufferedWriter writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            GSON.toJson(bundledDefinition, writer);
        }
    }

    /**
     * Fills only two fields, description and the join NPC display name, each when blank in the
     * editable copy and non-blank in the bundled one. The result tells the caller whether a write
     * is needed.
     */
    private boolean mergeMissingDefinitionFields(DungeonDefinition editableDefinition, DungeonDefinition bundledDefinition) {
        boolean changed = false;
        if ((editableDefinition.description() == null || editableDefinition.description().isBlank())
                && bundledDefinition.description() != null && !bundledDefinition.description().isBlank()) {
            editableDefinition.setDescription(bundledDefinition.description());
            changed = true;
        }
        if ((editableDefinition.joinNpc().displayName() == null || editableDefinition.joinNpc().displayName().isBlank())
                && bundledDefinition.joinNpc().displayName() != null && !bundledDefinition.joinNpc().displayName().isBlank()) {
            editableDefinition.joinNpc().setDisplayName(bundledDefinition.joinNpc().displayName());
            changed = true;
        }
        return changed;
    }

    /**
     * A missing or unreadable join_ui.json gives the default UI; otherwise the file's set fields
     * override the defaults.
     */
    private DungeonJoinUiDefinition loadBundledJoinUi(Map<class_2960, class_3298> resources, String dungeonId, DungeonDefinition definition) {
        class_2960 location = class_2960.method_60655("cobblemondungeon", "dungeons/" + dungeonId + "/" + JOIN_UI_FILE);
        class_3298 resource = resources.get(location);
        if (resource == null) {
            return defaultJoinUi(definition);
        }

        try (InputStreamReader reader = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8)) {
            DungeonJoinUiDefinition joinUi = GSON.fromJson(reader, DungeonJoinUiDefinition.class);
            return mergeWithDefaultJoinUi(joinUi, definition);
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error("Failed to load bundled dungeon join UI {}", dungeonId, exception);
            return defaultJoinUi(definition);
        }
    }

    /**
     * Reads the join UI from disk, with the same fallbacks as loadBundledJoinUi.
     */
    private DungeonJoinUiDefinition loadEditableJoinUi(Path path, DungeonDefinition definition) {
        if (!Files.isRegularFile(path)) {
            return defaultJoinUi(definition);
        }

        try {
            DungeonJoinUiDefinition joinUi = readJoinUiFile(path);
            return mergeWithDefaultJoinUi(joinUi, definition);
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error("Failed to load editable dungeon join UI {}", path, exception);
            return defaultJoinUi(definition);
        }
    }

    private DungeonJoinUiDefinition readJoinUiFile(Path path) throws Exception {
        try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, DungeonJoinUiDefinition.class);
        }
    }

    /**
     * The definition's own join UI laid over the defaults; it is what gets exported as the bundled
     * side.
     */
    private DungeonJoinUiDefinition effectiveJoinUi(DungeonDefinition definition) {
        return mergeWithDefaultJoinUi(definition.joinUi(), definition);
    }

    /**
     * Starts from the defaults and takes each field from joinUi only when it is set: titles when
     * non-blank, line lists when non-empty. A file that sets only infoTitle keeps the default info
     * lines, requirements title and requirement lines. Null input gives the defaults.
     */
    private DungeonJoinUiDefinition mergeWithDefaultJoinUi(DungeonJoinUiDefinition joinUi, DungeonDefinition definition) {
        DungeonJoinUiDefinition merged = defaultJoinUi(definition);
        if (joinUi == null) {
            return merged;
        }

        if (joinUi.infoTitle() != null && !joinUi.infoTitle().isBlank()) {
            merged.setInfoTitle(joinUi.infoTitle());
        }
        if (!joinUi.infoLines().isEmpty()) {
            merged.setInfoLines(joinUi.infoLines());
        }
        if (joinUi.requirementsTitle() != null && !joinUi.requirementsTitle().isBlank()) {
            merged.setRequirementsTitle(joinUi.requirementsTitle());
        }
        if (!joinUi.requirementLines().isEmpty()) {
            merged.setRequirementLines(joinUi.requirementLines());
        }
        return merged;
    }

    /**
     * Works the other way round from mergeWithDefaultJoinUi: the editable side keeps every field
     * it has set, and only blank titles or empty line lists are filled from the bundled side.
     * Returns whether any field changed.
     */
    private boolean mergeMissingJoinUiFields(DungeonJoinUiDefinition editableJoinUi, DungeonJoinUiDefinition bundledJoinUi) {
        boolean changed = false;
        if ((editableJoinUi.infoTitle() == null || editableJoinUi.infoTitle().isBlank())
                && bundledJoinUi.infoTitle() != null && !bundledJoinUi.infoTitle().isBlank()) {
            editableJoinUi.setInfoTitle(bundledJoinUi.infoTitle());
            changed = true;
        }
        if (editableJoinUi.infoLines().isEmpty() && !bundledJoinUi.infoLines().isEmpty()) {
            editableJoinUi.setInfoLines(bundledJoinUi.infoLines());
            changed = true;
        }
        if ((editableJoinUi.requirementsTitle() == null || editableJoinUi.requirementsTitle().isBlank())
                && bundledJoinUi.requirementsTitle() != null && !bundledJoinUi.requirementsTitle().isBlank()) {
            editableJoinUi.setRequirementsTitle(bundledJoinUi.requirementsTitle());
            changed = true;
        }
        if (editableJoinUi.requirementLines().isEmpty() && !bundledJoinUi.requirementLines().isEmpty()) {
            editableJoinUi.setRequirementLines(bundledJoinUi.requirementLines());
            changed = true;
        }
        return changed;
    }

    /**
     * Every fallback join UI in this class comes from DungeonJoinUiDefinition.create().
     */
    private DungeonJoinUiDefinition defaultJoinUi(DungeonDefinition definition) {
        return DungeonJoinUiDefinition.create();
    }

    private int totalHealCount(DungeonDefinition definition) {
        return definition.areas().stream().mapToInt(DungeonAreaDefinition::healCount).sum();
    }

    private List<String> splitLines(String text) {
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\\R")) {
            String trimmed = line.trim();
            if (!trimmed.isEmpty()) {
                lines.add(trimmed);
            }
        }
        return lines;
    }

    private String describeJoinCondition(DungeonJoinConditionDefinition condition) {
        if (condition == null || condition.type() == null) {
            return "Invalid condition";
        }
        if (condition.failureMessage() != null && !condition.failureMessage().isBlank()) {
            return condition.failureMessage();
        }
        if (condition.type() == DungeonJoinConditionType.INVENTORY_EMPTY) {
            return "Inventory must be empty";
        }
        return condition.objective() + " " + condition.comparison() + " " + condition.value();
    }

    /**
     * Applied after parsing in reload, loadEditableDefinitions and cloneDefinition. The
     * replacement list comes from Stream.toList, so it cannot be modified afterwards.
     */
    private void sanitizeDefinition(DungeonDefinition definition) {
        if (definition == null) {
            return;
        }

        // Drops null conditions and every type other than the two listed.
        definition.setJoinConditions(definition.joinConditions().stream()
                .filter(condition -> condition != null
                        && (condition.type() == DungeonJoinConditionType.SCOREBOARD_COMPARE
                        || condition.type() == DungeonJoinConditionType.INVENTORY_EMPTY))
                .toList());
    }
}
