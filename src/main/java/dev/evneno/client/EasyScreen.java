/*
 * Draws and drives a tabbed in-game menu for browsing saved schematic files and online builds,
 * capturing a region, steering a placement guide, reviewing remaining block counts and changing
 * options, laid out on a fixed 780 by 452 canvas that is scaled down to fit small windows. Each
 * tab is rebuilt from scratch: init creates the widgets for the current tab, widget callbacks
 * change screen or mod state and then call rebuildWidgets, and renderCanvas draws the matching
 * text and panels every frame. Because edit boxes are recreated on each rebuild, remember copies
 * their text into fields and saves the last tab before switches and closing. Online browsing and
 * importing run on background futures whose results are posted back to the client thread and
 * dropped when a newer request number has been issued. Mouse input is divided by the canvas scale
 * so widgets hit-test in canvas coordinates.
 */
package dev.evneno.client;

import com.mojang.blaze3d.Blaze3D;

import dev.evneno.EvneNo;
import dev.evneno.storage.AbfielderImport;

import java.net.URI;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class EasyScreen extends Screen {
  /**
   * Declaration order drives the tab bar: each ordinal picks a button slot, and the constant names
   * are what get stored in and restored from the options.
   */
  enum Tab {LIBRARY, CAPTURE, BUILD, MATERIALS, OPTIONS}

  /**
   * Lets run() accept actions that throw checked exceptions, such as saving options or files, so
   * failures become a status message instead of escaping a click handler.
   */
  private interface Task {
    void run() throws Exception;
  }

  /**
   * Owner of the options, library, favourites, thumbnails, guides and printer that every tab reads
   * and changes.
   */
  private final EvneNoClient mod;
  /**
   * Tab currently shown; restored from options in the constructor and written back by remember().
   */
  private Tab tab;
  /**
   * Top-left corner of the panel in canvas coordinates, recomputed by init by centring the panel
   * in the canvas.
   */
  private int left;
  private int top;
  private int panelWidth;
  private int panelHeight;
  /**
   * Window size last passed to fitCanvas; width and height are replaced by the enlarged canvas
   * size, so this keeps the unscaled size for the background fill.
   */
  private int viewportWidth;
  private int viewportHeight;
  /**
   * Factor of at most 1 applied to all drawing; incoming mouse coordinates are divided by it.
   */
  private float canvasScale = 1.0f;
  /**
   * Set once the first fit has run, so later init calls do not refit from width and height that
   * already hold canvas units. For a 624 wide window the canvas becomes 780 wide; refitting from
   * 780 would give a scale of 1 and the panel would overflow the window.
   */
  private boolean hasViewport;
  /**
   * True only while extractRenderState draws inside the scaled pose; cleared in a finally block.
   */
  private boolean renderingCanvas;
  /**
   * Zero-based page shared by the library and materials lists; reset to 0 on tab switches and new
   * searches.
   */
  private int page;
  private boolean buildingOptions;
  /**
   * Library files after search and favourite filtering, so paging and the saved count use the
   * filtered list.
   */
  private List<Path> files = List.of();
  private EditBox name;
  private EditBox search;
  private String captureName = "My build";
  private String query = "";
  /**
   * File whose Delete was clicked once; its row shows Confirm and Cancel until a second click,
   * another action or a tab switch clears it.
   */
  private Path pendingDelete;
  private boolean favouritesOnly;
  /**
   * When set, the library tab shows import controls instead of local files.
   */
  private boolean importMenu;
  /**
   * True while a background lookup, browse or download is outstanding; buttons that would start
   * another request are disabled meanwhile.
   */
  private boolean importBusy;
  private String importUrl = "";
  private String importStatus = "Paste an Abfielder build-page link to see its public downloads.";
  private EditBox importField;
  private AbfielderImport.Product importProduct;
  private AbfielderImport importer;
  /**
   * Inside the import menu, chooses the grid of online builds over the paste-link or
   * selected-build view.
   */
  private boolean catalogueView = true;
  private String catalogueQuery = "";
  private String catalogueSort = "trending";
  /**
   * One-based page of the remote catalogue; tilePage below is the zero-based group of six cards
   * shown from that page.
   */
  private int websitePage = 1;
  private int tilePage;
  /**
   * Request counter: each async request captures its incremented value and its completion is
   * ignored if the counter has moved on.
   */
  private int websiteRequest;
  private EditBox catalogueSearch;
  private AbfielderImport.Catalogue catalogue;
  private AbfielderImport.Listing selectedOnlineBuild;
  private AbfielderImages.Entry selectedOnlineImage;
  /**
   * Entries per page; init sets it from the panel height and the library tab overrides it with 6.
   */
  private int rows;
  private List<Map.Entry<String, Integer>> materials = List.of();
  /**
   * Left null unless the build tab creates them, which updateLayerButtons uses to skip work on
   * other tabs.
   */
  private Button previousLayer, nextLayer;
  private PixelSlider layerControl;
  private final IsometricPreview overview = new IsometricPreview();
  private final ThemeTextures theme = new ThemeTextures();
  /**
   * Target list last summarised into sidebarMaterials; compared by reference so the top-five
   * counts are only re-sorted when the guide hands out a different list.
   */
  private List<GuideSession.Target> countedTargets = List.of();
  private List<Map.Entry<String, Integer>> sidebarMaterials = List.of();

  /**
   * Restores the last tab and options sub-page; the stored tab name must match a Tab constant,
   * since valueOf throws on anything else.
   */
  public EasyScreen(EvneNoClient mod) {
    super(Component.literal("MegaZe Schematics"));
    this.mod = mod;
    tab = Tab.valueOf(mod.options.lastTab);
    buildingOptions = mod.options.lastBuildingOptions;
  }

  /// Creates the menu with a preset importer.
  EasyScreen(EvneNoClient mod, AbfielderImport importer) {
    // Delegating first keeps the tab restore; with an importer already set, the lazy importer
    // lookup in the async loaders is skipped.
    this(mod);
    this.importer = importer;
  }

  /**
   * Computes a scale that shrinks the 780 by 452 canvas to fit the window but never enlarges it,
   * then sets width and height to the canvas size seen by the widgets.
   */
  private void fitCanvas(int availableWidth, int availableHeight) {
    viewportWidth = availableWidth;
    viewportHeight = availableHeight;
    // For a 624 by 452 window: min(1, 624/780 = 0.8, 452/452 = 1) gives 0.8.
    canvasScale = Math.min(1.0f, Math.min(availableWidth / 780.0f, availableHeight / 452.0f));
    // Continuing that example, width is max(780, round(624/0.8) = 780) = 780 and height is
    // max(452, round(452/0.8) = 565) = 565, so the canvas fills the window once scaled by 0.8.
    width = Math.max(780, Math.round(availableWidth / canvasScale));
    height = Math.max(452, Math.round(availableHeight / canvasScale));
    hasViewport = true;
  }

  /**
   * Reports whether the scaled canvas pass is in progress; the flag is set and cleared by
   * extractRenderState.
   */
  public boolean renderingCanvas() {
    return renderingCanvas;
  }

  /**
   * Scale from canvas units to window GUI units, never above 1.
   */
  float canvasScale() {
    return canvasScale;
  }

  @Override
  protected void init() {
    // init runs again on every rebuild, so only the first call fits the canvas; resizes refit
    // through repositionElements.
    if (!hasViewport) fitCanvas(width, height);
    // The fixed panel leaves 10 units on each side of the 780 wide canvas and at least 6 above and
    // below on a 452 high one.
    panelWidth = 760;
    panelHeight = 440;
    // Layer controls are reset here so they stay null unless the build tab recreates them.
    nextLayer = null;
    previousLayer = null;
    layerControl = null;
    // With the 780 by 565 canvas from the fitCanvas example, left is 10 and top is (565 - 440) / 2
    // = 62.
    left = (width - panelWidth) / 2;
    top = (height - panelHeight) / 2;
    // (440 - 156) / 24 = 11 rows for the materials list; the max guards against a panel shorter
    // than 156.
    rows = Math.max(1, (panelHeight - 156) / 24);
    // (760 - 20) / 5 = 148 units per tab; each button is 3 narrower to leave a gap.
    var tabWidth = (panelWidth - 20) / Tab.values().length;
    for (var t : Tab.values()) {
      var b = button(label(t), left + 10 + t.ordinal() * tabWidth, top + 33, tabWidth - 3, () -> {
        // remember must run before tab changes, because it decides which edit box to read from the
        // tab being left.
        remember();
        tab = t;
        page = 0;
        rebuildWidgets();
      });
      // Icons only fit when the panel is at least 390 wide.
      if (panelWidth >= 390) b.icon(
          switch (t) {
            case LIBRARY -> Items.BOOK;
            case CAPTURE -> Items.PAPER;
            case BUILD -> Items.BRICKS;
            case MATERIALS -> Items.CHEST;
            case OPTIONS -> Items.COMPARATOR;
          });
      // The current tab is shown pressed and disabled, so clicking it again does nothing.
      if (t == tab) {
        b.selected();
        b.active = false;
      }
    }
    button("Done", left + panelWidth - 87, top + panelHeight - 27, 64, this::onClose);
    // Each tab builder adds its own widgets below the shared tab bar and Done button.
    switch (tab) {
      case LIBRARY -> library();
      case CAPTURE -> capture();
      case BUILD -> build();
      case MATERIALS -> materials();
      case OPTIONS -> options();
    }
  }

  /**
   * Shortens MATERIALS to Counts on panels narrower than 400; otherwise lowercases the constant
   * and capitalises its first letter, so OPTIONS becomes Options.
   */
  private String label(Tab t) {
    if (t == Tab.MATERIALS && panelWidth < 400) return "Counts";
    var s = t.name().toLowerCase();
    return Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  /**
   * Clears any pending delete, persists the tab and options sub-page, and copies the current tab's
   * edit-box text into fields so the next rebuild can restore it.
   */
  private void remember() {
    pendingDelete = null;
    mod.options.lastTab = tab.name();
    mod.options.lastBuildingOptions = buildingOptions;
    // Saving goes through run, so a failed write shows as a status message and the remaining
    // copies still happen.
    run(mod::saveOptions);
    if (tab == Tab.CAPTURE && name != null) captureName = name.getValue();
    if (tab == Tab.LIBRARY && !importMenu && search != null) query = search.getValue();
    // The link box exists only in paste-link mode with no selected build, mirroring the condition
    // in importControls.
    if (tab == Tab.LIBRARY && importMenu && !catalogueView && selectedOnlineBuild == null
        && importField != null) importUrl = importField.getValue();
    if (tab == Tab.LIBRARY && importMenu && catalogueView && catalogueSearch != null)
      catalogueQuery = catalogueSearch.getValue();
  }

  /**
   * All buttons are 20 high; the widget is returned so callers can set its tooltip, active or
   * selected state.
   */
  private PixelButton button(String text, int x, int y, int w, Runnable action) {
    return addRenderableWidget(new PixelButton(x, y, w, 20, text, action));
  }

  /**
   * Exceptions become mod.message, which the footer status line shows, with a generic text when
   * the exception has no message, and are also logged.
   */
  private void run(Task action) {
    try {
      action.run();
    } catch (Exception e) {
      mod.message = e.getMessage() == null ? "Could not complete this action" : e.getMessage();
      EvneNoClient.LOG.warn("MegaZe Schematics action failed", e);
    }
  }

  /**
   * Lists library files one page at a time with search, favourite filtering, per-file favourite
   * and two-step delete buttons, or hands over to the import controls when that menu is open.
   */
  private void library() {
    if (importMenu) {
      importControls();
      return;
    }
    // Library entries are 42 units tall, so only 6 fit; the last row starts at top + 129 + 5 * 42
    // = top + 339.
    rows = 6;
    // If listing fails the previous list is kept and the error is shown.
    run(() -> files = mod.library.list());
    search = new EditBox(
        font,
        left + 14,
        top + 80,
        panelWidth - 187,
        12,
        Component.literal("Search library"));
    search.setMaxLength(64);
    // The box is recreated on every rebuild, so the last committed or remembered query is put back
    // into it.
    search.setValue(query);
    search.setBordered(false);
    search.setTextColor(PixelTheme.CREAM);
    search.setTextColorUneditable(0xFF92909F);
    search.setHint(Component.literal("Find a build...").withStyle(s -> s.withColor(0xADA6BF)));
    addRenderableWidget(search);
    button(
        "Search",
        left + panelWidth - 164,
        top + 75,
        65,
        () -> {
          // Committing the query and rebuilding re-lists the folder, which is how newly added
          // files appear.
          query = search.getValue();
          page = 0;
          rebuildWidgets();
        });
    button("Open folder", left + panelWidth - 95, top + 75, 85, () -> run(mod::openLibraryFolder))
        .setTooltip(
            Tooltip.create(
                Component.literal(
                    "Add .easy.json, .litematic, .litematica or .schem files here, then click"
                        + " Search to refresh the library.")));
    button(
        "Favourites: " + (favouritesOnly ? "ON" : "OFF"),
        left + 10,
        top + 101,
        135,
        () -> {
          // Keeps the typed text across the rebuild, since remember is not called here.
          query = search.getValue();
          favouritesOnly = !favouritesOnly;
          page = 0;
          rebuildWidgets();
        });
    button("Import from Abfielder", left + 149, top + 101, 180, () -> {
      // Opens the online grid at the remembered page and tile so returning to the menu keeps the
      // previous position.
      remember();
      importMenu = true;
      catalogueView = true;
      loadCatalogue(websitePage, tilePage);
    });
    files = mod.favourites.filter(files, query, favouritesOnly);
    // Clamps the page after filtering: 13 files at 6 per page allow pages 0 to 2; with no files (0
    // - 1) / 6 is 0 in integer division, so the page stays 0.
    page = Math.clamp(page, 0, Math.max(0, (files.size() - 1) / rows));
    for (var i = 0; i < rows; i++) {
      var index = page * rows + i;
      if (index >= files.size()) break;
      var file = files.get(index);
      // Only the .easy.json suffix is stripped; other schematic extensions stay visible in the
      // title.
      var title = file.getFileName().toString().replace(".easy.json", "");
      // Thumbnails are requested only for rows on the current page.
      var entry = mod.thumbnails.request(file);
      var b =
          addRenderableWidget(
              new LibraryEntryButton(
                  left + 10,
                  top + 129 + i * 42,
                  panelWidth - 145,
                  title,
                  mod.thumbnails,
                  entry,
                  () -> {
                    // If loading throws, the tab and page stay unchanged and the error is shown;
                    // the rebuild runs either way.
                    run(
                        () -> {
                          mod.load(minecraft, file);
                          tab = Tab.BUILD;
                          page = 0;
                        });
                    rebuildWidgets();
                  }));
      b.setTooltip(Tooltip.create(Component.literal("Load " + file.getFileName() + " as a survival guide")));
      var favourite = mod.favourites.contains(file);
      var confirming = file.equals(pendingDelete);
      // While a row is awaiting delete confirmation this button turns into Cancel instead of the
      // favourite star.
      var star = button(
          confirming ? "Cancel" : favourite ? "★" : "☆", left + panelWidth - 130, top + 139 + i * 42, 50, () -> {
            if (confirming) pendingDelete = null;
            else run(() -> mod.favourites.toggle(file));
            rebuildWidgets();
          });
      if (favourite && !confirming) star.selected();
      star.setTooltip(Tooltip.create(Component.literal(confirming
          ? "Cancel deletion"
          : favourite ? "Remove favourite: " + title : "Favourite: " + title)));
      var delete = button(
          confirming ? "Confirm" : "Delete",
          left + panelWidth - 75,
          top + 139 + i * 42,
          65,
          () -> {
            // Preserves the typed search text through the rebuild.
            query = search.getValue();
            if (!confirming) {
              // The first click only marks the file; the rebuild then shows Confirm and Cancel for
              // that row.
              pendingDelete = file;
            } else {
              // If the delete throws, the later steps are skipped and the row stays in its
              // confirming state.
              run(() -> {
                mod.library.delete(file);
                mod.thumbnails.invalidate(file);
                pendingDelete = null;
                // Removes the favourite for the deleted path so it does not linger in the
                // favourites set.
                if (mod.favourites.contains(file)) mod.favourites.toggle(file);
                mod.message = "Deleted " + file.getFileName() + " from the library.";
              });
            }
            rebuildWidgets();
          });
      if (confirming) delete.selected();
      delete.setTooltip(Tooltip.create(Component.literal((confirming
              ? "Permanently delete "
              : "Delete from library: ")
          + file.getFileName()
          + ". Deployed builds remain available.")));
    }
    // Paging is over the filtered list, not the whole folder.
    pagination(files.size());
    button(
        "Add example",
        left + panelWidth - 110,
        top + panelHeight - 56,
        100,
        () -> {
          run(mod::addExample);
          rebuildWidgets();
        });
  }

  /**
   * Shows either the online grid or the link view; the link view offers a URL box when no build is
   * selected, then one import button per download once a build page has been resolved.
   */
  private void importControls() {
    if (catalogueView) {
      catalogueControls();
      return;
    }
    // Requesting the image again on rebuild returns the entry to draw for the selected build.
    if (selectedOnlineBuild != null)
      selectedOnlineImage = mod.abfielderImages.request(selectedOnlineBuild.image(), importer);
    button("Back to library", left + 10, top + 100, 135, () -> {
      remember();
      importMenu = false;
      rebuildWidgets();
    });
    button(
        "Browse Abfielder",
        left + 149,
        top + 100,
        150,
        () -> Blaze3D.openUri(URI.create("https://abfielder.com/Products/BrowseProducts.php")));
    // Returns to the grid, dropping the selected build and resolved product, and reloads the
    // current remote page.
    button("Browse builds", left + 453, top + 100, 145, () -> {
      remember();
      catalogueView = true;
      selectedOnlineBuild = null;
      importProduct = null;
      loadCatalogue(websitePage, tilePage);
    });
    if (selectedOnlineBuild == null) {
      importField = new EditBox(
          font,
          left + 14,
          top + 137,
          panelWidth - 185,
          14,
          Component.literal("Abfielder build-page URL"));
      importField.setMaxLength(512);
      importField.setValue(importUrl);
      importField.setBordered(false);
      importField.setTextColor(PixelTheme.CREAM);
      importField.setHint(Component.literal("https://abfielder.com/Products/ProductDetails.php?id=..."));
      addRenderableWidget(importField);
      var lookup = button("Find downloads", left + panelWidth - 165, top + 132, 155, () -> {
        importUrl = importField.getValue();
        resolveOnlineProduct(importUrl);
      });
      lookup.active = !importBusy;
    }
    // Prefers the resolved product's page and falls back to the listing's page while the lookup
    // has not produced one.
    if (importProduct != null || selectedOnlineBuild != null)
      button("View build page", left + 303, top + 100, 145, () -> Blaze3D
          .openUri(importProduct != null ? importProduct.page() : selectedOnlineBuild.page()));
    button("Open library folder", left + 10, top + 384, 155, () -> run(mod::openLibraryFolder));
    // Offered only after a selected build's lookup finished without a product; the tooltip carries
    // the last status, which holds the error text.
    if (selectedOnlineBuild != null && importProduct == null && !importBusy)
      button("Retry download lookup", left + 169, top + 384, 170, () -> {
            mod.abfielderImages.retryFailed();
            resolveOnlineProduct(selectedOnlineBuild.page().toString());
          })
          .setTooltip(Tooltip.create(Component.literal(importStatus)));
    // One button per download, stacked 20 units apart from top + 221.
    if (importProduct != null)
      for (var i = 0; i < importProduct.downloads().size(); i++) {
        var download = importProduct.downloads().get(i);
        var choice = button(
            "Import ." + download.format() + " - " + download.name(), left + 10, top + 221 + i * 20, panelWidth - 20, () -> {
              // The captured number lets the completion detect whether another request was started
              // meanwhile.
              var request = ++websiteRequest;
              importBusy = true;
              importStatus = "Downloading and validating the schematic...";
              rebuildWidgets();
              // The download runs off the client thread; checked exceptions are wrapped in
              // CompletionException so the future can carry them, and importError unwraps them
              // again.
              CompletableFuture
                  .supplyAsync(
                      () -> {
                        try {
                          return importer.download(download, mod.library);
                        } catch (Exception e) {
                          throw new CompletionException(e);
                        }
                      })
                  .whenComplete((file, error) -> minecraft.execute(() -> {
                    // A newer lookup, browse or mode switch has superseded this download, so its
                    // result is dropped.
                    if (request != websiteRequest) return;
                    importBusy = false;
                    importStatus = error == null
                        ? "Imported " + file.getFileName() + ". Back to library to load it."
                        : importError(error);
                    // Copying the status to mod.message keeps it in the footer after the player
                    // leaves the import menu.
                    mod.message = importStatus;
                    // The screen may have been closed or replaced while downloading; rebuilding is
                    // skipped then.
                    if (minecraft.gui.screen() == this) rebuildWidgets();
                  }));
            });
        // All download buttons are disabled while any request is running, including the one this
        // button starts.
        choice.active = !importBusy;
      }
  }

  /**
   * Resolves a build-page URL to its downloadable files in the background, clearing the old
   * product first so stale download buttons vanish during the lookup.
   */
  private void resolveOnlineProduct(String url) {
    var request = ++websiteRequest;
    importStatus = "Checking available downloads...";
    importProduct = null;
    importBusy = true;
    // The importer is fetched from the mod only on first use unless one was preset.
    if (importer == null) importer = mod.abfielderImporter();
    rebuildWidgets();
    CompletableFuture
        .supplyAsync(
            () -> {
              try {
                return importer.resolve(url);
              } catch (Exception e) {
                throw new CompletionException(e);
              }
            })
        .whenComplete((product, error) -> minecraft.execute(() -> {
          if (request != websiteRequest) return;
          importBusy = false;
          // On failure the product is null, so no download buttons are drawn and the retry button
          // can appear.
          importProduct = product;
          importStatus = error == null
              ? "Choose a format to import into your library."
              : importError(error);
          if (minecraft.gui.screen() == this) rebuildWidgets();
        }));
  }

  /**
   * Fetches one remote catalogue page in the background and then shows the tile group targetTile
   * of it, where -1 means the last group of that page.
   */
  private void loadCatalogue(int targetPage, int targetTile) {
    if (importer == null) importer = mod.abfielderImporter();
    var request = ++websiteRequest;
    // Query and sort are captured now, so edits made while the request is running do not change
    // it.
    var searchQuery = catalogueQuery;
    var sort = catalogueSort;
    importBusy = true;
    importStatus = "Loading builds...";
    // Clearing the catalogue empties the grid and shows the loading status until the result
    // arrives.
    catalogue = null;
    // Page and tile are set immediately so the page label already shows the target.
    websitePage = targetPage;
    tilePage = targetTile;
    rebuildWidgets();
    CompletableFuture
        .supplyAsync(
            () -> {
              try {
                return importer.browse(searchQuery, sort, targetPage);
              } catch (Exception e) {
                throw new CompletionException(e);
              }
            })
        .whenComplete((result, error) -> minecraft.execute(() -> {
          if (request != websiteRequest) return;
          catalogue = result;
          importBusy = false;
          // With 14 builds the last group is (14 - 1) / 6 = 2, so -1 selects group 2; a target of
          // 3 with 8 builds is capped at (8 - 1) / 6 = 1; an empty page yields 0.
          if (result != null)
            tilePage = targetTile < 0
                ? Math.max(0, (result.builds().size() - 1) / 6)
                : Math.min(targetTile, Math.max(0, (result.builds().size() - 1) / 6));
          // A warning from the site takes precedence, then empty or non-empty results, then the
          // error; when error is set result is null, and the error == null tests are checked
          // before result is read.
          importStatus = error == null && !result.warning().isBlank()
              ? result.warning()
              : error == null
                  ? result.builds().isEmpty() ? "No builds match this search." : "Select a build to view its downloads."
                  : importError(error);
          if (minecraft.gui.screen() == this) rebuildWidgets();
        }));
  }

  /**
   * Maps the sort key to its label, and any unknown key reads as Trending.
   */
  private String catalogueSortName() {
    return switch (catalogueSort) {
      case "newest" -> "Newest";
      case "most_downloaded" -> "Most downloaded";
      default -> "Trending";
    };
  }

  /**
   * Builds the online grid view: search and sort controls, navigation buttons and up to six build
   * cards from the current tile group of the loaded catalogue page.
   */
  private void catalogueControls() {
    catalogueSearch =
        new EditBox(
            font,
            left + 14,
            top + 80,
            482,
            12,
            Component.literal("Search Abfielder"));
    catalogueSearch.setMaxLength(128);
    catalogueSearch.setValue(catalogueQuery);
    catalogueSearch.setBordered(false);
    catalogueSearch.setTextColor(PixelTheme.CREAM);
    catalogueSearch.setHint(Component.literal("Search free schematics..."));
    addRenderableWidget(catalogueSearch);
    button("Search builds", left + 508, top + 75, 92, () -> {
      catalogueQuery = catalogueSearch.getValue();
      // A new search restarts at remote page 1, tile group 0.
      loadCatalogue(1, 0);
    }).active = !importBusy;
    button("Sort: " + catalogueSortName(), left + 604, top + 75, 146, () -> {
      catalogueQuery = catalogueSearch.getValue();
      // Cycles trending, then most downloaded, then newest, then back; an unknown key restarts at
      // trending.
      catalogueSort =
          switch (catalogueSort) {
            case "trending" -> "most_downloaded";
            case "most_downloaded" -> "newest";
            default -> "trending";
          };
      loadCatalogue(1, 0);
    }).active = !importBusy;
    button("Back to library", left + 10, top + 101, 135, () -> {
      remember();
      importMenu = false;
      rebuildWidgets();
    });
    button(
        "Website",
        left + 149,
        top + 101,
        150,
        () -> run(() -> Blaze3D
            .openUri(AbfielderImport.catalogueUri(catalogueQuery, catalogueSort, websitePage))));
    button("Paste link", left + 303, top + 101, 145, () -> {
      remember();
      // Bumping the counter orphans any running request so its completion is ignored, which is why
      // importBusy can be cleared here directly.
      websiteRequest++;
      catalogueView = false;
      selectedOnlineBuild = null;
      importProduct = null;
      importBusy = false;
      importStatus = "Paste an Abfielder build-page link.";
      rebuildWidgets();
    });
    // Cards sit in three columns 247 apart and two rows 124 apart; card 4 lands in column 1, row 1
    // at left + 257, top + 253.
    if (catalogue != null)
      for (var i = 0; i < 6 && tilePage * 6 + i < catalogue.builds().size(); i++) {
        var build = catalogue.builds().get(tilePage * 6 + i);
        var image = mod.abfielderImages.request(build.image(), importer);
        addRenderableWidget(new AbfielderCard(
            left + 10 + (i % 3) * 247,
            top + 129 + (i / 3) * 124,
            240,
            build,
            mod.abfielderImages,
            image,
            () -> {
              // Selecting a card switches to the selected-build view and resolves its page for
              // downloads.
              remember();
              selectedOnlineBuild = build;
              selectedOnlineImage = image;
              catalogueView = false;
              resolveOnlineProduct(build.page().toString());
            }));
      }
    button("Previous builds", left + 10, top + 384, 105, () -> {
          remember();
          // Steps back through tile groups first and only then asks for the previous remote page,
          // landing on its last group via -1.
          if (tilePage > 0) {
            tilePage--;
            rebuildWidgets();
          } else loadCatalogue(websitePage - 1, -1);
        }).active =
        !importBusy && (tilePage > 0 || websitePage > 1);
    button("Next builds", left + 119, top + 384, 105, () -> {
          remember();
          // Steps forward through tile groups first, then requests the next remote page at its
          // first group.
          if (catalogue != null && (tilePage + 1) * 6 < catalogue.builds().size()) {
            tilePage++;
            rebuildWidgets();
          } else loadCatalogue(websitePage + 1, 0);
        }).active =
        !importBusy
            && catalogue != null
            && ((tilePage + 1) * 6 < catalogue.builds().size() || catalogue.hasNext());
    // Retry is offered when nothing is loading and the catalogue is missing or carries a warning;
    // it also clears failed image downloads.
    if (!importBusy && (catalogue == null || !catalogue.warning().isBlank())) {
      button("Retry", left + 303, top + 384, 100, () -> {
            mod.abfielderImages.retryFailed();
            loadCatalogue(websitePage, tilePage);
          })
          .setTooltip(Tooltip.create(Component.literal(importStatus)));
      button("Open library folder", left + 407, top + 384, 155, () -> run(mod::openLibraryFolder));
    }
  }

  /**
   * Walks the cause chain to the innermost exception, so a CompletionException wrapping an
   * IOException reports the IOException's message.
   */
  private static String importError(Throwable error) {
    var cause = error;
    while (cause.getCause() != null) cause = cause.getCause();
    return cause.getMessage() == null
        ? "Could not contact Abfielder. Open the website or try again."
        : cause.getMessage();
  }

  /**
   * Rebuilds only when the library tab is showing, so other tabs keep their widgets.
   */
  void refreshLibrary() {
    if (tab == Tab.LIBRARY) rebuildWidgets();
  }

  /**
   * Adds previous and next arrows below the list; each remembers edit-box text before paging.
   */
  private void pagination(int count) {
    var y = top + panelHeight - 56;
    button(
            "<",
            left + 10,
            y,
            26,
            () -> {
              remember();
              page--;
              rebuildWidgets();
            })
        .active =
        page > 0;
    button(
            ">",
            left + 40,
            y,
            26,
            () -> {
              remember();
              page++;
              rebuildWidgets();
            })
        .active =
        (page + 1) * rows < count;
  }

  /**
   * Shows the name box and buttons that set selection corners at the player's block and save the
   * selected region under that name.
   */
  private void capture() {
    name =
        new EditBox(
            font,
            left + 14,
            top + 88,
            panelWidth - 28,
            14,
            Component.literal("Schematic name"));
    name.setMaxLength(64);
    name.setValue(captureName);
    name.setBordered(false);
    name.setTextColor(PixelTheme.CREAM);
    addRenderableWidget(name);
    // (760 - 24) / 2 = 368 units per button, leaving a 4 unit gap between the pair.
    var half = (panelWidth - 24) / 2;
    button(
        "Corner 1 at feet",
        left + 10,
        top + 119,
        half,
        () -> {
          // Does nothing when there is no player; the boolean passed to setCorner differs between
          // the two corner buttons.
          if (minecraft.player != null)
            mod.setCorner(minecraft, true, minecraft.player.blockPosition());
        });
    button(
        "Corner 2 at feet",
        left + 14 + half,
        top + 119,
        half,
        () -> {
          if (minecraft.player != null)
            mod.setCorner(minecraft, false, minecraft.player.blockPosition());
        });
    // Saves under the box's current text rather than the remembered captureName.
    button("Save capture", left + 10, top + 170, half, () -> run(() -> mod.capture(minecraft, name.getValue())));
    button(
        "Clear selection",
        left + 14 + half,
        top + 170,
        half,
        () -> {
          mod.cornerOne = mod.cornerTwo = null;
          mod.message = "Selection cleared.";
        });
  }

  /**
   * Without a loaded guide shows only a way to the library; otherwise adds guide-switching arrows
   * and either the wide detailed layout or a compact one with move, rotate, layer, replace and
   * printer controls.
   */
  private void build() {
    if (mod.guide == null) {
      button(
          "Open Library",
          left + 10,
          top + 102,
          panelWidth - 20,
          () -> {
            tab = Tab.LIBRARY;
            rebuildWidgets();
          });
      return;
    }
    selectionControls();
    // The detailed layout creates its own controls, so the compact ones below are skipped.
    if (wideBuild()) {
      detailedBuild();
      return;
    }
    var half = (panelWidth - 24) / 2;
    button(
        "Anchor at feet",
        left + 10,
        top + 100,
        half,
        () -> {
          // Moves the guide by the difference between the player's block and the guide origin so
          // the origin lands on the player's feet; skipped when the guide is in another dimension.
          if (minecraft.player != null && mod.guide.inDimension(minecraft)) {
            var target = minecraft.player.blockPosition();
            var origin = mod.guide.origin();
            mod.guide.move(
                target.getX() - origin.getX(),
                target.getY() - origin.getY(),
                target.getZ() - origin.getZ());
            refresh();
          }
        });
    button(
        "Rotate 90 degrees",
        left + 14 + half,
        top + 100,
        half,
        () -> {
          mod.guide.rotate();
          refresh();
        });
    // (760 - 20) / 6 = 123 units per axis button.
    var cell = (panelWidth - 20) / 6;
    var axes = new String[]{"X -", "X +", "Y -", "Y +", "Z -", "Z +"};
    for (var i = 0; i < 6; i++) {
      // i / 2 picks the axis and even i the negative direction, so i = 3 gives axis 1 with sign
      // +1, the "Y +" button.
      var axis = i / 2;
      var sign = i % 2 == 0 ? -1 : 1;
      button(
          axes[i],
          left + 10 + i * cell,
          top + 124,
          cell - 3,
          () -> {
            mod.guide.move(axis == 0 ? sign : 0, axis == 1 ? sign : 0, axis == 2 ? sign : 0);
            refresh();
          });
    }
    previousLayer = button(
        "Layer -", left + 10, top + 150, half, () -> selectLayer(mod.guide.layer() - 1));
    nextLayer = button(
        "Layer +", left + 14 + half, top + 150, half, () -> selectLayer(mod.guide.layer() + 1));
    button(
        "Stop guide",
        left + panelWidth - 95,
        top + 172,
        85,
        () -> {
          mod.stopGuide();
          rebuildWidgets();
        });
    // Tall panels put replace and printer controls on their own rows; short ones squeeze the layer
    // buttons to 48 units and share the row with the replace toggle.
    if (panelHeight >= 276) {
      replaceControl(left + 10, top + 196, panelWidth - 20);
      printerControls(left + 10, top + 220, panelWidth - 20);
    } else {
      previousLayer.setWidth(48);
      nextLayer.setX(left + 62);
      nextLayer.setWidth(48);
      replaceControl(left + 114, top + 150, panelWidth - 124);
      printerControls(left + 10, top + 172, panelWidth - 109);
    }
    // Sets the layer buttons' enabled state for the guide's current layer.
    updateLayerButtons();
  }

  /**
   * Layout switch used by the build and options tabs; the fixed 760 by 440 panel meets both
   * thresholds.
   */
  private boolean wideBuild() {
    return panelWidth >= 620 && panelHeight >= 420;
  }

  /**
   * Lays out a left column of move, rotate, anchor and search buttons and a right column of layer,
   * ghost, replace and printer controls, leaving the middle for the preview drawn by
   * renderDetailedBuild.
   */
  private void detailedBuild() {
    var lx = left + 10;
    var rx = left + panelWidth - 178;
    var lw = 154;
    var rw = 168;
    var cell = 24;
    // i % 2 picks the column and the axis picks the row, so i = 5 ("Z +") sits at lx + 30, top +
    // 190.
    for (var i = 0; i < 6; i++) {
      var axis = i / 2;
      var sign = i % 2 == 0 ? -1 : 1;
      button(
          new String[]{"X -", "X +", "Y -", "Y +", "Z -", "Z +"}[i],
          lx + 6 + (i % 2) * cell,
          top + 142 + axis * 24,
          cell - 2,
          () -> {
            mod.guide.move(axis == 0 ? sign : 0, axis == 1 ? sign : 0, axis == 2 ? sign : 0);
            refresh();
          });
    }
    button("Rotate 90 degrees", lx + 6, top + 239, lw - 12, () -> {
      mod.guide.rotate();
      refresh();
    });
    button("Rotate -90 degrees", lx + 6, top + 263, lw - 12, () -> {
      mod.guide.rotate(-1);
      refresh();
    });
    // Same origin-to-feet move as the compact layout, also skipped outside the guide's dimension.
    button("Anchor at feet", lx, top + 302, lw, () -> {
      if (minecraft.player != null && mod.guide.inDimension(minecraft)) {
        var p = minecraft.player.blockPosition();
        var o = mod.guide.origin();
        mod.guide.move(p.getX() - o.getX(), p.getY() - o.getY(), p.getZ() - o.getZ());
        refresh();
      }
    });
    button("Stop guide", lx, top + 326, lw, () -> {
      mod.stopGuide();
      rebuildWidgets();
    });
    button("Find unfinished", lx, top + 350, lw, () -> mod.findUnfinished(minecraft))
        .setTooltip(Tooltip.create(Component.literal(
            "Locate missing or wrong blocks across all layers. Faces the target"
                + " and marks it for 20 seconds. Repeat to cycle.")));
    // Layer count is the schematic's height in blocks.
    var count = mod.guide.schematic().sizeY();
    layerControl = addRenderableWidget(new PixelSlider(
        rx + 6,
        top + 91,
        rw - 12,
        "Layer",
        count > 1 ? (double) mod.guide.layer() / (count - 1) : 0,
        value -> selectLayer((int) Math.round(value * (count - 1)))).layerCount(count));
    previousLayer = button("Layer -", rx + 6, top + 115, 76, () -> selectLayer(mod.guide.layer() - 1));
    nextLayer = button("Layer +", rx + 86, top + 115, 76, () -> selectLayer(mod.guide.layer() + 1));
    button("Preview layers: " + (mod.options.allLayers ? "ALL" : "SELECTED"), rx + 6, top + 139, rw - 12, () -> {
      mod.options.allLayers = !mod.options.allLayers;
      run(mod::saveOptions);
      rebuildWidgets();
    });
    addRenderableWidget(new PixelSlider(rx + 6, top + 196, rw - 12, "Ghost opacity", mod.options.opacity(), v -> {
      mod.options.ghostOpacity = v;
      run(mod::saveOptions);
    }));
    var tint = addRenderableWidget(new PixelSlider(rx + 6, top + 220, rw - 12, "Tint", mod.options.tintStrength(), v -> {
      mod.options.tintIntensity = v;
      run(mod::saveOptions);
    }));
    // Tint strength only matters in tint mode, so the slider is disabled otherwise.
    tint.active = mod.options.tintGhosts;
    tint.setTooltip(Tooltip.create(Component.literal("Status color intensity; enabled only in TINT mode.")));
    button("Highlight: " + (mod.options.tintGhosts ? "TINT" : "OUTLINE"), rx + 6, top + 244, rw - 12, () -> {
      mod.options.tintGhosts = !mod.options.tintGhosts;
      run(mod::saveOptions);
      rebuildWidgets();
    });
    replaceControl(rx + 6, top + 268, rw - 12);
    // Anchored 73 units above the panel bottom so it sits at the end of the right column.
    printerControls(rx, top + panelHeight - 73, rw);
    updateLayerButtons();
  }

  /**
   * Small arrows that cycle through loaded guides; disabled with one guide, and the cached sidebar
   * counts are cleared so they are recomputed for the newly selected guide.
   */
  private void selectionControls() {
    addRenderableWidget(new PixelButton(left + panelWidth - 62, top + 62, 24, 12, "<", () -> {
      mod.selectGuide(-1);
      countedTargets = List.of();
      rebuildWidgets();
    })).active = mod.guides().size() > 1;
    addRenderableWidget(
        new PixelButton(left + panelWidth - 34, top + 62, 24, 12, ">", () -> {
      mod.selectGuide(1);
      countedTargets = List.of();
      rebuildWidgets();
    })).active = mod.guides().size() > 1;
  }

  /**
   * Shared toggle for replacing occupied blocks; flipping it saves options and rebuilds so the
   * label updates.
   */
  private void replaceControl(int x, int y, int width) {
    button(
            "Replace blocks: " + (mod.options.creativeReplace ? "ON" : "OFF"),
            x,
            y,
            width,
            () -> {
              mod.options.creativeReplace = !mod.options.creativeReplace;
              run(mod::saveOptions);
              rebuildWidgets();
            })
        .setTooltip(
            Tooltip.create(
                Component.literal(
                    "Creative wand whole-build placement only. Easy Place and both printers preserve occupied blocks.")));
  }

  /**
   * Start button plus an ON/OFF toggle on one row; the toggle is 32 units on rows narrower than
   * 160 and 40 otherwise.
   */
  private void printerControls(int x, int y, int width) {
    var toggleWidth = width < 160 ? 32 : 40;
    var start = button("Start printer", x, y, width - toggleWidth - 4, () -> mod.printer.start(minecraft));
    // Start is enabled only with the feature on, the guide in the player's dimension, a player
    // allowed to build and the wand not active.
    start.active =
        mod.options.printerEnabled
            && mod.guide.inDimension(minecraft)
            && minecraft.player != null
            && minecraft.player.getAbilities().mayBuild
            && !mod.wand.active(minecraft);
    start.setTooltip(Tooltip.create(Component.literal(
        "Start the selected schematic's printer. Put the wand away. P starts or stops; Sneak pauses.")));
    button(mod.options.printerEnabled ? "ON" : "OFF", x + width - toggleWidth, y, toggleWidth, () -> {
      mod.options.printerEnabled = !mod.options.printerEnabled;
      // Turning the feature off also stops any running printer session.
      if (!mod.options.printerEnabled) mod.printer.stop("Disabled");
      run(mod::saveOptions);
      rebuildWidgets();
    })
        .setTooltip(Tooltip.create(Component.literal(
            "Enable or disable the printer feature; enabling does not start a session.")));
  }

  /**
   * Recomputes the guide's state after a move or rotation, then re-syncs the layer controls.
   */
  private void refresh() {
    mod.guide.refresh(minecraft);
    updateLayerButtons();
  }

  /**
   * Used by the buttons and the slider alike; the sync afterwards snaps the slider to the layer
   * the guide actually kept.
   */
  private void selectLayer(int layer) {
    mod.guide.layer(layer);
    updateLayerButtons();
  }

  /**
   * previousLayer and nextLayer are created together, so checking one covers both; the slider
   * exists only in the detailed layout.
   */
  private void updateLayerButtons() {
    if (previousLayer != null && mod.guide != null) {
      previousLayer.active = mod.guide.layer() > 0;
      nextLayer.active = mod.guide.layer() < mod.guide.schematic().sizeY() - 1;
      if (layerControl != null)
        layerControl.sync(
            mod.guide.schematic().sizeY() > 1
                ? (double) mod.guide.layer() / (mod.guide.schematic().sizeY() - 1)
                : 0);
    }
  }

  /**
   * Clears the list first so nothing is drawn without a guide, then refreshes the guide and
   * snapshots its remaining counts for paging.
   */
  private void materials() {
    materials = List.of();
    if (mod.guide == null) return;
    mod.guide.refresh(minecraft);
    // The copy fixes the entry order for the paging below and for the row drawing in renderCanvas.
    materials = List.copyOf(mod.guide.remaining().entrySet());
    // Uses the rows value from init, 11, so 23 materials give pages 0 to 2.
    page = Math.clamp(page, 0, Math.max(0, (materials.size() - 1) / rows));
    // Rebuilding reruns materials(), which refreshes the guide and recounts.
    button("Refresh counts", left + panelWidth - 115, top + 76, 105, () -> rebuildWidgets());
    pagination(materials.size());
  }

  /**
   * Rebuilds only the tabs that show printer controls, so their labels and enabled states follow
   * the printer's state.
   */
  public void refreshPrinterControls() {
    if (tab == Tab.OPTIONS || tab == Tab.BUILD) rebuildWidgets();
  }

  /**
   * The wide layout reserves the right 286 units for the help card, leaving 474 for controls.
   */
  private int optionWidth() {
    return wideBuild() ? panelWidth - 286 : panelWidth - 20;
  }

  /**
   * Shows the Display or Building sub-page; the active sub-page's button is pressed and disabled,
   * and Building returns early so Display controls follow only otherwise.
   */
  private void options() {
    var area = optionWidth();
    var half = (area - 4) / 2;
    var display = button("Display", left + 10, top + 68, half, () -> {
      buildingOptions = false;
      rebuildWidgets();
    });
    var building =
        button(
            "Building",
            left + 14 + half,
            top + 68,
            half,
            () -> {
              buildingOptions = true;
              rebuildWidgets();
            });
    if (buildingOptions) {
      building.selected();
      building.active = false;
    } else {
      display.selected();
      display.active = false;
    }
    if (buildingOptions) {
      button(
              "Easy Place: " + (mod.options.easyPlace ? "ON" : "OFF"),
              left + 10,
              top + 92,
              half,
              () -> {
                mod.options.easyPlace = !mod.options.easyPlace;
                run(mod::saveOptions);
                rebuildWidgets();
              })
          .setTooltip(
              Tooltip.create(Component.literal(
                  "Use on a ghost selects inventory blocks. One click per placement. Sneak bypasses.")));
      button(
              "Replace blocks: " + (mod.options.creativeReplace ? "ON" : "OFF"),
              left + 14 + half,
              top + 92,
              half,
              () -> {
                mod.options.creativeReplace = !mod.options.creativeReplace;
                run(mod::saveOptions);
                rebuildWidgets();
              })
          .setTooltip(Tooltip.create(Component.literal(
              "Creative wand only. Both printers preserve occupied blocks.")));
      // Enabling only prints a hint; disabling also stops a running session.
      button("Printer: " + (mod.options.printerEnabled ? "ON" : "OFF"), left + 10, top + 116, area, () -> {
            mod.options.printerEnabled = !mod.options.printerEnabled;
            if (!mod.options.printerEnabled) mod.printer.stop("Disabled");
            else mod.message = "Printer enabled. Start here, or press P.";
            run(mod::saveOptions);
            rebuildWidgets();
          })
          .setTooltip(Tooltip.create(Component.literal(
              "P starts or stops. Both modes place within reach and sight, up to"
                  + " 16 attempts per tick. Creative supplies materials automatically;"
                  + " Survival skips missing materials and continues.")));
      // The label follows the printer's current state, so one button starts or stops it.
      var start = button(mod.printer.active() ? "Stop printer" : "Start printer", left + 10, top + 140, area, () -> {
        mod.printer.toggle(minecraft);
        // The toggle may leave this screen no longer current, in which case rebuilding is skipped.
        if (minecraft.gui.screen() == this) rebuildWidgets();
      });
      start.active =
          mod.options.printerEnabled
              && mod.guide != null
              && mod.guide.inDimension(minecraft)
              && minecraft.player != null
              && minecraft.player.getAbilities().mayBuild
              && !mod.wand.active(minecraft);
      return;
    }
    button("Progress HUD: " + (mod.options.showHud ? "ON" : "OFF"), left + 10, top + 92, half, () -> {
      mod.options.showHud = !mod.options.showHud;
      run(mod::saveOptions);
      rebuildWidgets();
    });
    button("Ghost blocks: " + (mod.options.showGuide ? "ON" : "OFF"), left + 14 + half, top + 92, half, () -> {
      mod.options.showGuide = !mod.options.showGuide;
      run(mod::saveOptions);
      rebuildWidgets();
    });
    button("Preview layers: " + (mod.options.allLayers ? "ALL" : "SELECTED"), left + 10, top + 116, half, () -> {
      mod.options.allLayers = !mod.options.allLayers;
      run(mod::saveOptions);
      rebuildWidgets();
    });
    button("Preview culling: " + (mod.options.limitPreview ? "ON" : "OFF"), left + 14 + half, top + 116, half, () -> {
          mod.options.limitPreview = !mod.options.limitPreview;
          run(mod::saveOptions);
          rebuildWidgets();
        })
        .setTooltip(Tooltip.create(Component.literal(
            "ON: up to 512 ghosts within 64 blocks. OFF: all unfinished ghosts.")));
    button("Highlight: " + (mod.options.tintGhosts ? "TINT" : "OUTLINE"), left + 10, top + 140, half, () -> {
      mod.options.tintGhosts = !mod.options.tintGhosts;
      run(mod::saveOptions);
      rebuildWidgets();
    });
    // Disabled outside tint mode, as in the detailed build layout.
    var tint =
        addRenderableWidget(new PixelSlider(left + 14 + half, top + 140, half, "Tint", mod.options.tintStrength(), value -> {
          mod.options.tintIntensity = value;
          run(mod::saveOptions);
        }));
    tint.active = mod.options.tintGhosts;
    tint.setTooltip(Tooltip.create(Component.literal("Status color intensity; enabled only in TINT mode.")));
    addRenderableWidget(new PixelSlider(left + 10, top + 164, area, "Ghost opacity", mod.options.opacity(), value -> {
      mod.options.ghostOpacity = value;
      run(mod::saveOptions);
    }));
    button("Printer progress: " + (mod.options.showPrinterProgress ? "ON" : "OFF"), left + 10, top + 188, area, () -> {
          mod.options.showPrinterProgress = !mod.options.showPrinterProgress;
          run(mod::saveOptions);
          rebuildWidgets();
        })
        .setTooltip(Tooltip.create(Component.literal(
            "Show the whole schematic's completion bar while printing."
                + " Independent of the nearby Progress HUD.")));
    button("Ghost faces: " + (mod.options.allGhostFaces ? "ALL" : "EXPOSED"), left + 10, top + 212, area, () -> {
          mod.options.allGhostFaces = !mod.options.allGhostFaces;
          run(mod::saveOptions);
          rebuildWidgets();
        })
        .setTooltip(Tooltip.create(Component.literal(
            "ALL shows every block-model face. EXPOSED hides enclosed faces"
                + " for performance. Fluid surfaces keep their normal shape.")));
  }

  /**
   * Cuts text to the given pixel width with no ellipsis and draws it without a shadow.
   */
  private void text(GuiGraphicsExtractor g, String value, int x, int y, int color, int max) {
    g.text(font, font.plainSubstrByWidth(value, max), x, y, color, false);
  }

  /**
   * Dims the area recorded by fitCanvas as the window size.
   */
  @Override
  public void extractBackground(GuiGraphicsExtractor g, int x, int y, float delta) {
    g.fill(0, 0, viewportWidth, viewportHeight, 0xB010121C);
  }

  /**
   * Draws everything inside one scaled pose so widgets and text share canvas coordinates; the pose
   * and flag are restored in finally even if drawing throws.
   */
  @Override
  public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
    g.pose().pushMatrix();
    g.pose().scale(canvasScale, canvasScale);
    renderingCanvas = true;
    try {
      // Mouse positions are converted to canvas units: at scale 0.8 a window x of 400 becomes 500.
      renderCanvas(g, (int) Math.floor(mouseX / canvasScale), (int) Math.floor(mouseY / canvasScale), delta);
      // Deferred elements such as tooltips are drawn while the scale is still applied.
      g.extractDeferredElements(mouseX, mouseY, delta);
    } finally {
      renderingCanvas = false;
      g.pose().popMatrix();
    }
  }

  /**
   * Draws the panel frame, header, per-tab text and status footer, then lets the superclass draw
   * the widgets on top.
   */
  private void renderCanvas(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
    PixelTheme.panel(g, left, top, panelWidth, panelHeight);
    // Shows the creative wand icon for creative players and the normal wand otherwise.
    g.item(
        new ItemStack(
            minecraft.player != null && minecraft.player.isCreative()
                ? EvneNo.CREATIVE_MEGAZE_WAND
                : EvneNo.MEGAZE_WAND),
        left + 22,
        top + 10);
    text(g, "MegaZe Schematics", left + 44, top + 14, PixelTheme.CREAM, panelWidth - 140);
    text(
        g,
        minecraft.player != null && minecraft.player.isCreative() ? "CREATIVE" : "SURVIVAL",
        left + panelWidth - 75,
        top + 14,
        PixelTheme.LILAC,
        65);
    PixelTheme.rule(g, left + 10, top + 58, panelWidth - 20);
    var x = left + 10;
    var y = top + 65;
    var w = panelWidth - 20;
    // The wide build layout draws its own cards, so the shared card is skipped only there.
    if (tab != Tab.BUILD || mod.guide == null || !wideBuild())
      PixelTheme.card(g, left + 8, top + 62, panelWidth - 16, panelHeight - 101);
    switch (tab) {
      case LIBRARY -> {
        if (importMenu) {
          if (catalogueView) {
            text(g, "Abfielder - Free schematics", x, y, PixelTheme.CREAM, w);
            PixelTheme.slot(g, left + 8, top + 73, 492, 23);
            text(g, importStatus, left + 455, top + 108, PixelTheme.MUTED, 295);
            // With no catalogue or no builds, the status is repeated in the empty grid area with a
            // hint while nothing is loading.
            if (catalogue == null || catalogue.builds().isEmpty()) {
              text(g, importStatus, x, top + 174, PixelTheme.LILAC, w);
              if (!importBusy)
                text(
                    g,
                    "Download using Website, then add the file with Open library folder.",
                    x,
                    top + 195,
                    PixelTheme.MUTED,
                    w);
            }
            // Remote page is one-based and the tile group is shown one-based too.
            text(g, "Page " + websitePage + " - " + (tilePage + 1), left + 232, top + 390, PixelTheme.MUTED, 160);
            break;
          }
          text(g, "Import from Abfielder", x, y, PixelTheme.CREAM, w);
          // A selected build shows its image, title, creator and lookup status instead of the URL
          // box.
          if (selectedOnlineBuild != null) {
            mod.abfielderImages.draw(g, selectedOnlineImage, left + 10, top + 129, 160, 90);
            text(g, selectedOnlineBuild.title(), left + 180, top + 144, PixelTheme.LILAC, w - 180);
            text(
                g,
                "By " + selectedOnlineBuild.creator(),
                left + 180,
                top + 166,
                PixelTheme.MUTED,
                w - 180);
            text(g, importStatus, left + 180, top + 190, PixelTheme.MUTED, w - 180);
            break;
          }
          PixelTheme.slot(g, left + 8, top + 128, panelWidth - 181, 27);
          text(
              g,
              importProduct == null ? "Public schematic downloads" : importProduct.title(),
              x,
              top + 168,
              PixelTheme.LILAC,
              w);
          text(g, importStatus, x, top + 190, PixelTheme.MUTED, w);
          text(
              g,
              "Browse the site, copy a build-page link, then paste it above.",
              x,
              top + panelHeight - 55,
              PixelTheme.MUTED,
              w);
          break;
        }
        PixelTheme.slot(g, left + 8, top + 73, panelWidth - 177, 23);
        text(g, "Your builds  -  " + files.size() + " saved", x, y, PixelTheme.INK, w);
        if (files.isEmpty()) {
          text(g, "No builds found. Capture a build to get started.", x, top + 159, PixelTheme.MUTED, w);
          text(
              g,
              favouritesOnly
                  ? "No favourites match this search."
                  : "Library: schematics/evneno",
              x,
              top + 177,
              PixelTheme.MUTED,
              w);
        }
        // Page count rounds up with a minimum of 1: 13 files at 6 rows give (13 + 5) / 6 = 3.
        text(
            g,
            "Page " + (page + 1) + " - " + Math.max(1, (files.size() + rows - 1) / rows),
            x + 66,
            top + panelHeight - 50,
            PixelTheme.MUTED,
            w - 176);
      }
      case CAPTURE -> {
        PixelTheme.slot(g, left + 8, top + 79, panelWidth - 16, 27);
        text(g, "Name your build", x, y, PixelTheme.INK, w);
        text(g, "Look at corners: H = first, J = second (close menu)", x, top + 108, PixelTheme.MUTED, w);
        text(g, "1: " + EvneNoClient.coords(mod.cornerOne), x, top + 146, PixelTheme.GREEN, w);
        text(g, "2: " + EvneNoClient.coords(mod.cornerTwo), x, top + 160, PixelTheme.GREEN, w);
      }
      case BUILD -> {
        if (mod.guide == null) {
          text(g, "Load a build from your Library to begin.", x, y, PixelTheme.MUTED, w);
          break;
        }
        var guide = mod.guide;
        if (wideBuild()) {
          renderDetailedBuild(g, mouseX, mouseY);
          break;
        }
        // Compact summary of guide index, name and built count out of total blocks.
        text(
            g,
            (mod.selectedGuide() + 1)
                + " - "
                + mod.guides().size()
                + " "
                + guide.schematic().name()
                + "  |  "
                + guide.complete()
                + " - "
                + guide.schematic().blocks().size()
                + " built",
            x,
            y,
            PixelTheme.INK,
            w - 60);
        text(
            g,
            "Origin "
                + EvneNoClient.coords(guide.origin())
                + "  -  "
                + guide.turns() * 90
                + " deg - Layer "
                + (guide.layer() + 1)
                + " - "
                + guide.schematic().sizeY(),
            x,
            top + 81,
            PixelTheme.MUTED,
            w);
        if (panelHeight >= 276) text(
            g,
            "Layer " + (guide.layer() + 1) + " of " + guide.schematic().sizeY(),
            x,
            top + 178,
            PixelTheme.GREEN,
            w - 95);
        // With the 440 panel this leaves 140 units for the top-down preview; below 30 it is not
        // drawn.
        var space = panelHeight - 300;
        if (space >= 30) preview(g, x, top + 247, w, space);
      }
      case MATERIALS -> {
        text(g, "Remaining blocks", x, y, PixelTheme.INK, w);
        text(
            g,
            "Block counts, not an exact item shopping list.",
            x,
            top + 82,
            PixelTheme.MUTED,
            w - 115);
        if (mod.guide == null) text(g, "Load a guide first.", x, top + 105, PixelTheme.MUTED, w);
        // Draws one page of rows 24 units apart, stopping early on the last page.
        for (var i = 0; i < rows && page * rows + i < materials.size(); i++) {
          var e = materials.get(page * rows + i);
          var rowY = top + 101 + i * 24;
          PixelTheme.slot(g, x, rowY, 20, 20);
          // Unparseable or unregistered ids are drawn as a barrier.
          var id = Identifier.tryParse(e.getKey());
          var block = id != null && BuiltInRegistries.BLOCK.containsKey(id)
              ? BuiltInRegistries.BLOCK.getValue(id)
              : Blocks.BARRIER;
          var stack = new ItemStack(block.asItem());
          // A block with no item form yields an empty stack, so a bucket icon is used for it.
          if (stack.isEmpty()) stack = new ItemStack(Items.BUCKET);
          g.item(stack, x + 2, rowY + 2);
          // Materials the guide lists as unavailable are labelled with their raw id in a different
          // colour.
          var unavailable = mod.guide != null && mod.guide.unavailable().containsKey(e.getKey());
          text(
              g,
              unavailable ? "Unavailable: " + e.getKey() : block.getName().getString(),
              x + 26,
              rowY + 6,
              unavailable ? PixelTheme.LILAC : PixelTheme.INK,
              w - 84);
          text(g, String.valueOf(e.getValue()), left + panelWidth - 55, rowY + 6, PixelTheme.GREEN, 45);
          // The hover area spans the whole row width and the 20 unit slot height.
          if (mouseX >= x && mouseX < x + w && mouseY >= rowY && mouseY < rowY + 20)
            g.setTooltipForNextFrame(
                font,
                Component.literal(e.getKey() + " - " + e.getValue() + " block positions remaining"),
                mouseX,
                mouseY);
        }
      }
      case OPTIONS -> {
        // The wide layout draws the help card and preview instead of the short hints below.
        if (wideBuild()) {
          renderOptionDetails(g);
          break;
        }
        if (buildingOptions) {
          text(g, "P: start - stop  -  Sneak: pause", x, top + 168, PixelTheme.MUTED, w);
          text(
              g,
              minecraft.player != null && minecraft.player.isCreative()
                  ? "Creative: free blocks, within reach and sight."
                  : "Inventory blocks, within reach and sight.",
              x,
              top + 181,
              PixelTheme.MUTED,
              w);
          break;
        }
        text(g, "Mint: missing - red: wrong", x, top + 186, PixelTheme.MUTED, w);
      }
    }
    PixelTheme.rule(g, left + 10, top + panelHeight - 34, panelWidth - 20);
    // Footer priority: a guide in another dimension, then unavailable blocks, then the last action
    // message.
    var status = mod.guide != null && !mod.guide.inDimension(minecraft)
        ? "Guide is in another dimension. Return there to build."
        : mod.guide != null && mod.guide.unavailableCount() > 0
            ? mod.guide.unavailableCount() + " unavailable blocks - pink markers. See Materials."
            : mod.message;
    text(g, status, left + 23, top + panelHeight - 20, PixelTheme.MUTED, panelWidth - 120);
    // Widgets are drawn after the panel so they appear on top of it.
    super.extractRenderState(g, mouseX, mouseY, delta);
  }

  /**
   * Draws a title with a wrapped description beneath it and returns the y for the next section:
   * two wrapped lines from y put the lines at y + 13 and y + 24 and return y + 48.
   */
  private int help(GuiGraphicsExtractor g, String title, String description, int x, int y, int width) {
    text(g, title, x, y, PixelTheme.LILAC, width);
    var row = y + 13;
    for (var line : font.split(Component.literal(description), width)) {
      g.text(font, line, x, row, PixelTheme.MUTED, false);
      row += 11;
    }
    return row + 13;
  }

  /**
   * Fills the wide options layout: a help card to the right of the 474 unit control area, 258
   * units wide, and a preview of the current guide below the controls.
   */
  private void renderOptionDetails(GuiGraphicsExtractor g) {
    var area = optionWidth();
    var rx = left + area + 18;
    var rw = panelWidth - area - 28;
    PixelTheme.card(g, rx, top + 68, rw, panelHeight - 110);
    g.item(new ItemStack(Items.AMETHYST_SHARD), rx + 7, top + 76);
    text(g, buildingOptions ? "Building rules" : "Display settings", rx + 28, top + 80, PixelTheme.CREAM, rw - 36);
    PixelTheme.rule(g, rx + 7, top + 100, rw - 14);
    var yy = top + 111;
    if (buildingOptions) {
      // Each section starts where the previous help call ended, so wrapped descriptions push later
      // sections down.
      yy = help(
          g,
          "Easy Place",
          "Use on a ghost selects inventory blocks. One click per placement."
              + " Sneak bypasses.",
          rx + 9,
          yy,
          rw - 18);
      yy = help(
          g,
          "Creative wand replacement",
          "Only the Creative MegaZe Wand replaces occupied blocks. Both printers preserve them.",
          rx + 9,
          yy,
          rw - 18);
      yy = help(
          g,
          "Printer sessions",
          "Enable the feature, then Start or press P. Sneak pauses;"
              + " opening a menu stops the session.",
          rx + 9,
          yy,
          rw - 18);
      help(
          g,
          minecraft.player != null && minecraft.player.isCreative() ? "Creative materials" : "Survival materials",
          minecraft.player != null && minecraft.player.isCreative()
              ? "Blocks are supplied automatically. Normal reach, sight and support still apply."
              : "Nearby available materials are selected from inventory. Missing"
                  + " materials are skipped and revisited.",
          rx + 9,
          yy,
          rw - 18);
    } else {
      yy = help(
          g,
          "Progress HUD",
          "Shown with a wand or near the schematic floor. OFF hides it completely.",
          rx + 9,
          yy,
          rw - 18);
      yy = help(
          g,
          "Layers and preview limit",
          "ALL previews every layer. SELECTED previews the active layer."
              + " Limit ON caps ghosts at 512 within 64 blocks.",
          rx + 9,
          yy,
          rw - 18);
      yy = help(
          g,
          "Outline or tint",
          "Mint: missing. Red: wrong. Gold in the graph marks the selected"
              + " layer. Tint intensity is available only in TINT mode.",
          rx + 9,
          yy,
          rw - 18);
      help(
          g,
          "Ghost opacity",
          "Adjusts transparency from 0 to 100 percent. At zero, invisible"
              + " ghosts do not trigger Easy Place.",
          rx + 9,
          yy,
          rw - 18);
    }
    // Shows the live guide preview so display settings can be judged; without a guide an empty
    // card with a hint is drawn instead.
    if (mod.guide != null) overview.render(
        g, minecraft, mod.guide, mod.options, left + 10, top + 213, area, panelHeight - 256);
    else {
      PixelTheme.card(g, left + 10, top + 213, area, panelHeight - 256);
      text(g, "Load a guide to preview display settings.", left + 19, top + 226, PixelTheme.MUTED, area - 18);
    }
    if (buildingOptions) {
      text(g, "P: start - stop  -  Sneak: pause", left + 10, top + 168, PixelTheme.MUTED, area);
      text(g, "Normal reach, sight and support in both modes.", left + 10, top + 181, PixelTheme.MUTED, area);
    } else
      text(
          g,
          "Ghosts: " + (mod.options.showGuide ? "visible in world" : "hidden in world"),
          left + 10,
          top + 192,
          PixelTheme.MUTED,
          area);
  }

  /**
   * Draws the wide build layout: info cards on the left, the preview in the middle (402 units wide
   * on the 760 panel), setting cards and a top-five material summary on the right, and a progress
   * bar under the preview.
   */
  private void renderDetailedBuild(GuiGraphicsExtractor g, int mouseX, int mouseY) {
    var guide = mod.guide;
    var lx = left + 10;
    var mx = left + 172;
    var rx = left + panelWidth - 178;
    var lw = 154;
    var rw = 168;
    var mw = rx - mx - 8;
    PixelTheme.card(g, lx, top + 68, lw, 44);
    text(g, (mod.selectedGuide() + 1) + " - " + mod.guides().size() + " " + guide.schematic().name(), lx + 7, top + 77, PixelTheme.CREAM, lw - 14);
    text(g, guide.width() + " x " + guide.schematic().sizeY() + " x " + guide.depth() + " - " + guide.schematic().blocks().size() + " blocks", lx + 7, top + 94, PixelTheme.MUTED, lw - 14);
    PixelTheme.card(g, lx, top + 118, lw, 100);
    text(g, "Position", lx + 7, top + 125, PixelTheme.CREAM, lw - 14);
    var coords = new int[]{guide.origin().getX(), guide.origin().getY(), guide.origin().getZ()};
    for (var i = 0; i < 3; i++) {
      PixelTheme.slot(g, lx + 58, top + 142 + i * 24, lw - 64, 20);
      text(g, new String[]{"X ", "Y ", "Z "}[i] + coords[i], lx + 63, top + 148 + i * 24, PixelTheme.INK, lw - 74);
    }
    PixelTheme.card(g, lx, top + 224, lw, 65);
    text(g, "Rotation - " + guide.turns() * 90 + " deg", lx + 7, top + 230, PixelTheme.CREAM, lw - 14);
    PixelTheme.card(g, rx, top + 68, rw, 98);
    text(g, "Layers", rx + 7, top + 76, PixelTheme.CREAM, rw - 14);
    PixelTheme.card(g, rx, top + 174, rw, 116);
    text(g, "Ghost settings", rx + 7, top + 182, PixelTheme.CREAM, rw - 14);
    PixelTheme.card(g, rx, top + 294, rw, 50);
    text(g, "Materials remaining", rx + 7, top + 298, PixelTheme.CREAM, rw - 14);
    // Re-sorting only happens when the guide returns a different target list object, so the
    // top-five list is not recomputed every frame.
    if (countedTargets != guide.targets()) {
      countedTargets = guide.targets();
      sidebarMaterials =
          guide.remaining().entrySet().stream()
              .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
              .limit(5)
              .toList();
    }
    var counts = sidebarMaterials;
    // Up to five slots 31 units apart take 155 of the 168 unit column.
    for (var i = 0; i < counts.size(); i++) {
      var entry = counts.get(i);
      var ix = rx + 7 + i * 31;
      var materialId = Identifier.tryParse(entry.getKey());
      var block =
          materialId != null && BuiltInRegistries.BLOCK.containsKey(materialId)
              ? BuiltInRegistries.BLOCK.getValue(materialId)
              : Blocks.BARRIER;
      PixelTheme.slot(g, ix, top + 311, 27, 20);
      var stack = new ItemStack(block.asItem());
      // Items without an item form fall back to a barrier here, unlike the bucket used in the
      // materials tab.
      if (stack.isEmpty()) stack = new ItemStack(Items.BARRIER);
      g.item(stack, ix + 5, top + 313);
      text(g, String.valueOf(entry.getValue()), ix + 2, top + 333, PixelTheme.MUTED, 28);
      // The hover area covers the slot and the count text below it.
      if (mouseX >= ix && mouseX < ix + 27 && mouseY >= top + 310 && mouseY < top + 342)
        g.setTooltipForNextFrame(
            font,
            Component.literal(block.getName().getString()
                + ": "
                + entry.getValue()
                + " block positions"),
            mouseX,
            mouseY);
    }
    if (counts.isEmpty()) text(g, "All blocks complete", rx + 7, top + 315, PixelTheme.GREEN, rw - 14);
    text(g, "P: start - stop", rx + 7, top + panelHeight - 48, PixelTheme.MUTED, rw - 14);
    overview.render(g, minecraft, guide, mod.options, mx, top + 68, mw, panelHeight - 151);
    PixelTheme.card(g, mx, top + panelHeight - 77, mw, 36);
    text(g, "Build progress", mx + 7, top + panelHeight - 71, PixelTheme.CREAM, mw - 14);
    PixelTheme.slot(g, mx + 7, top + panelHeight - 56, mw - 14, 9);
    // Bar width is the filled fraction of mw - 20: with mw 402, 50 of 200 blocks give 382 * 50 /
    // 200 = 95.
    var bar = (int) ((double) ((mw - 20) * guide.complete()) / guide.schematic().blocks().size());
    g.fill(mx + 10, top + panelHeight - 53, mx + 10 + bar, top + panelHeight - 50, PixelTheme.PURPLE);
    // The count is right-aligned by measuring its width.
    var count = guide.complete() + " - " + guide.schematic().blocks().size();
    text(
        g,
        count,
        mx + mw - font.width(count) - 9,
        top + panelHeight - 71,
        PixelTheme.LILAC,
        mw - 90);
  }

  /**
   * Compact build layout uses the top-down view; the wide layouts use the full overview render.
   */
  private void preview(GuiGraphicsExtractor g, int x, int y, int w, int h) {
    overview.renderTopDown(g, minecraft, mod.guide, mod.options, x, y, w, h);
  }

  IsometricPreview previewCache() {
    return overview;
  }

  ThemeTextures themeCache() {
    return theme;
  }

  /**
   * Saves state and releases the resources held by the preview and theme caches when the screen
   * goes away.
   */
  @Override
  public void removed() {
    remember();
    overview.close(minecraft);
    theme.close(minecraft);
    super.removed();
  }

  @Override
  public boolean isPauseScreen() {
    // Keeps the game running while the menu is open.
    return false;
  }

  /**
   * Remembers edit-box text before the widgets are recreated, refits the canvas to the new window
   * size and drops the theme textures before the superclass lays the screen out again.
   */
  @Override
  protected void repositionElements() {
    remember();
    fitCanvas(width, height);
    theme.close(minecraft);
    super.repositionElements();
  }

  /**
   * Converts a window-space click to canvas space so widget bounds set in canvas units match.
   */
  private MouseButtonEvent canvasEvent(MouseButtonEvent event) {
    return new MouseButtonEvent(event.x() / canvasScale, event.y() / canvasScale, event.buttonInfo());
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
    return super.mouseClicked(canvasEvent(event), doubleClick);
  }

  @Override
  public boolean mouseReleased(MouseButtonEvent event) {
    return super.mouseReleased(canvasEvent(event));
  }

  @Override
  public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
    // Drag deltas are scaled too, so sliders move with the pointer at any scale.
    return super.mouseDragged(canvasEvent(event), dx / canvasScale, dy / canvasScale);
  }

  @Override
  public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
    // Only the position is scaled; scroll amounts are wheel steps, not distances.
    return super.mouseScrolled(x / canvasScale, y / canvasScale, horizontal, vertical);
  }

  @Override
  public void mouseMoved(double x, double y) {
    super.mouseMoved(x / canvasScale, y / canvasScale);
  }

  @Override
  public void onClose() {
    // Persists the tab and typed text before the screen closes.
    remember();
    super.onClose();
  }
}
