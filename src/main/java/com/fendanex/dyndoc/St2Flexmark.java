/*
 * Converts Markdown into HTML with the flexmark library, either from a file to a file or from a
 * string to a string. Each conversion turns its int flags into booleans, rebuilds the shared
 * static options, parser and renderer through getNewProcessor, and stores the absolute base
 * directory in basePath before parsing and rendering. URILinkResolver reads basePath while
 * rendering, so it must be set before render is called. getNewProcessor attaches that resolver's
 * factory to the renderer only when image data URIs are requested. The static fields are
 * process-wide and every conversion overwrites them; on failure basePath is reset to empty.
 */
package com.fendanex.dyndoc;

import com.fendanex.PathUtility;
import com.vladsch.flexmark.ext.abbreviation.AbbreviationExtension;
import com.vladsch.flexmark.ext.admonition.AdmonitionExtension;
import com.vladsch.flexmark.ext.attributes.AttributesExtension;
import com.vladsch.flexmark.ext.emoji.EmojiExtension;
import com.vladsch.flexmark.ext.enumerated.reference.EnumeratedReferenceExtension;
import com.vladsch.flexmark.ext.footnotes.FootnoteExtension;
import com.vladsch.flexmark.ext.gfm.issues.GfmIssuesExtension;
import com.vladsch.flexmark.ext.gfm.strikethrough.StrikethroughSubscriptExtension;
import com.vladsch.flexmark.ext.gfm.tasklist.TaskListExtension;
import com.vladsch.flexmark.ext.gfm.users.GfmUsersExtension;
import com.vladsch.flexmark.ext.gitlab.GitLabExtension;
import com.vladsch.flexmark.ext.ins.InsExtension;
import com.vladsch.flexmark.ext.macros.MacrosExtension;
import com.vladsch.flexmark.ext.media.tags.MediaTagsExtension;
import com.vladsch.flexmark.ext.superscript.SuperscriptExtension;
import com.vladsch.flexmark.ext.tables.TablesExtension;
import com.vladsch.flexmark.ext.toc.TocExtension;
import com.vladsch.flexmark.ext.yaml.front.matter.YamlFrontMatterExtension;
import com.vladsch.flexmark.ext.youtube.embedded.YouTubeLinkExtension;
import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.profile.pegdown.PegdownOptionsAdapter;
import com.vladsch.flexmark.util.ast.Node;
import com.vladsch.flexmark.util.data.DataHolder;
import com.vladsch.flexmark.util.data.MutableDataHolder;

import java.io.BufferedWriter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

public class St2Flexmark {

    /**
     * Defaults built at class load from the pegdown flag value 65535. They stay in use only until
     * the first getNewProcessor call replaces all three fields, and the default renderer has no
     * link resolver.
     */
    static DataHolder OPTIONS = PegdownOptionsAdapter.flexmarkOptions(65535);
    
    static Parser PARSER = Parser.builder(OPTIONS).build();
    static HtmlRenderer RENDERER = HtmlRenderer.builder(OPTIONS).build();

    /**
     * Absolute, normalized directory of the document being converted. filetoHTML sets it and
     * URILinkResolver reads it to resolve relative image paths; it is empty before any conversion
     * and after a failed one.
     */
    public static String basePath = "";

    /**
     * Rebuilds OPTIONS, PARSER and RENDERER from three switches. Without hard wraps the pegdown
     * flag value is 65527, with them 65535. useExtensions adds the extension list, header IDs and
     * an emoji image path; the plain branches keep only the pegdown-derived options.
     */
    public static void getNewProcessor( boolean usehardwrap, boolean useExtensions, boolean makeImageDataURIs) {
        if(!usehardwrap) {  // pegdown flags without hard wraps
            if (useExtensions) {
                // Setting Parser.EXTENSIONS replaces whatever extensions the pegdown flags had
                // set. Header IDs are rendered, and emoji images point at ./img/ relative to the
                // output.
                MutableDataHolder options = PegdownOptionsAdapter.flexmarkOptions(65527).toMutable()
                        .set(Parser.EXTENSIONS, Arrays.asList(
                                TablesExtension.create(),
                                GitLabExtension.create(),
                                AbbreviationExtension.create(),
                                AdmonitionExtension.create(),
                                AttributesExtension.create(),
                                EmojiExtension.create(),
                                EnumeratedReferenceExtension.create(),FootnoteExtension.create(),
                                GfmIssuesExtension.create(),
                                StrikethroughSubscriptExtension.create(),
                                SuperscriptExtension.create(),
                                TaskListExtension.create(),
                                GfmUsersExtension.create(),
                                InsExtension.create(),
                                MacrosExtension.create(),
                                MediaTagsExtension.create(),
                                TocExtension.create(),
                                YamlFrontMatterExtension.create(),
                                YouTubeLinkExtension.create()
                        ))
                        .set(HtmlRenderer.RENDER_HEADER_ID, true)
                        .set(EmojiExtension.ROOT_IMAGE_PATH,  "./img/");
                OPTIONS = options.toImmutable();
            }
            else {
                OPTIONS = PegdownOptionsAdapter.flexmarkOptions(65527).toImmutable();
            }
        }
        else {  // every line break is rendered as <br />
            if(useExtensions) {
                // Uses the same extension list as the non-hard-wrap branch, but both hard and soft
                // breaks render as <br /> plus a newline, so every source line break becomes a
                // visible break.
                MutableDataHolder options = PegdownOptionsAdapter.flexmarkOptions(65535).toMutable()
                        .set(Parser.EXTENSIONS, Arrays.asList(
                                TablesExtension.create(),
                                GitLabExtension.create(),
                                AbbreviationExtension.create(),
                                AdmonitionExtension.create(),
                                AttributesExtension.create(),
                                EmojiExtension.create(),
                                EnumeratedReferenceExtension.create(),FootnoteExtension.create(),
                                GfmIssuesExtension.create(),
                                StrikethroughSubscriptExtension.create(),
                                SuperscriptExtension.create(),
                                TaskListExtension.create(),
                                GfmUsersExtension.create(),
                                InsExtension.create(),
                                MacrosExtension.create(),
                                MediaTagsExtension.create(),
                                TocExtension.create(),
                                YamlFrontMatterExtension.create(),
                                YouTubeLinkExtension.create()
                        ))
                        .set(HtmlRenderer.RENDER_HEADER_ID, true)
                        .set(HtmlRenderer.HARD_BREAK, "<br />\n")
                        .set(HtmlRenderer.SOFT_BREAK, "<br />\n")
                        .set(EmojiExtension.ROOT_IMAGE_PATH,  "./img/");
                OPTIONS = options.toImmutable();
            }
            else {
                OPTIONS = PegdownOptionsAdapter.flexmarkOptions(65535).toImmutable();
            }
        }
        // The parser and renderer must be rebuilt from the new OPTIONS, because the old instances
        // keep the previous settings.
        PARSER = Parser.builder(OPTIONS).build();
        HtmlRenderer.Builder htmlRenderBuilder = HtmlRenderer.builder(OPTIONS);
        // Only with makeImageDataURIs does the renderer get URILinkResolver, which inlines
        // resolvable images as PNG data URIs.
        if(makeImageDataURIs)
            htmlRenderBuilder = htmlRenderBuilder.linkResolverFactory(new URILinkResolver.Factory());
        RENDERER = htmlRenderBuilder.build();
    }

    /**
     * Converts the Markdown file infile, resolved against basedir, and writes the HTML to outfile
     * in UTF-8. Any nonzero int switch means true, so hardwrap = 2 behaves like 1. Returns 0 on
     * success; any exception from reading, parsing, rendering or writing resets basePath and
     * returns -1.
     */
    public static int filetoHTML(String infile, String outfile, String basedir, int hardwrap, int imageAsURIs, int extensions) {
        
        boolean usehardwrap = false;
        if(hardwrap != 0) {
            usehardwrap = true;
        }

        boolean makeImageDataURIs = false;
        if(imageAsURIs!= 0) {
            makeImageDataURIs = true;
        }

        boolean useExtensions = false;
        if(extensions != 0) {
            useExtensions = true;
        }

        try {
            getNewProcessor(usehardwrap, useExtensions, makeImageDataURIs);
            // basedir is normalized and made absolute before it is stored for the resolver. For
            // example, a relative docs/../img becomes the img directory under the working
            // directory.
            basePath = FileSystems.getDefault().getPath(basedir).normalize().toAbsolutePath().toString();

            File inputFile = new File(PathUtility.resolvePath(basePath, infile));
            String sin = FileUtils.readFileToString(inputFile, "UTF-8");
            Node document = PARSER.parse(sin);
            String html = RENDERER.render(document);
            // outfile is used as given and is not resolved against basedir, so a relative output
            // path is taken relative to the process working directory.
            BufferedWriter writer = Files.newBufferedWriter(Paths.get(outfile,""), StandardCharsets.UTF_8);
            writer.write(html);
            writer.close();

        } catch (Exception e) {
            basePath = "";
            return -1;
        }

        return 0;
    }

    /**
     * Same file conversion without extensions.
     */
    public static int filetoHTML(String infile, String outfile, String basedir, int hardwrap, int imageAsURIs) {
        return filetoHTML(infile, outfile, basedir, hardwrap, imageAsURIs, 0);
    }

    /**
     * String-to-string variant: sin is the Markdown text itself, and basedir only anchors relative
     * image paths. Failure yields an empty string instead of -1.
     */
    public static String filetoHTML(String sin, String basedir, int hardwrap, int imageAsURIs, int extensions) {

        boolean usehardwrap = false;
        if(hardwrap != 0) {
            usehardwrap = true;
        }

        boolean makeImageDataURIs = false;
        if(imageAsURIs != 0) {
            makeImageDataURIs = true;
        }

        boolean useExtensions = false;
        if(extensions != 0) {
            useExtensions = true;
        }

        String html;
        
        try {
            // Here basePath is set before the processor is rebuilt, the reverse of the file
            // variant. getNewProcessor does not read basePath, so either order works as long as
            // both come before render.
            basePath = FileSystems.getDefault().getPath(basedir).normalize().toAbsolutePath().toString();
            getNewProcessor(usehardwrap, useExtensions, makeImageDataURIs);
            Node document = PARSER.parse(sin);
            html = RENDERER .render(document);
        } catch (Exception e) {
            basePath = "";
            return "";
        }

        return html;
    }

    /**
     * Same string conversion without extensions.
     */
    public static String filetoHTML(String sin, String basedir, int hardwrap, int imageAsURIs) {
        return filetoHTML(sin, basedir, hardwrap, imageAsURIs, 0);
    }
}
