// Stand-in for the host (Brigadier): tab-completion suggestions.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> list) {}
