package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * Errors and warnings collected while validating a dungeon, each list in the order found. Only
 * errors make a dungeon invalid; warnings are shown but do not block it.
 */
public final class DungeonValidationResult {
    private final List<String> errors = new ArrayList<>();
    private final List<String> warnings = new ArrayList<>();

    public void addError(String error) {
        this.errors.add(error);
    }

    public void addWarning(String warning) {
        this.warnings.add(warning);
    }

    public List<String> errors() {
        return this.errors;
    }

    public List<String> warnings() {
        return this.warnings;
    }

    public boolean hasErrors() {
        return !this.errors.isEmpty();
    }

    public boolean hasWarnings() {
        return !this.warnings.isEmpty();
    }

    public boolean isValid() {
        return !hasErrors();
    }
}
