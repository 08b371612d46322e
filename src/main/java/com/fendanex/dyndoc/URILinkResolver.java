/*
 * Flexmark link resolver that replaces the target of images, links and reference definitions with
 * an inline PNG data URI when the target loads as an image. The nested factory gives a fresh
 * resolver to the renderer that St2Flexmark builds when data URIs are requested. Each resolver
 * reads St2Flexmark.basePath, so that field must hold the document's directory while rendering
 * runs.
 */
package com.fendanex.dyndoc;

import com.fendanex.PathUtility;
import com.vladsch.flexmark.ast.Image;
import com.vladsch.flexmark.ast.Link;
import com.vladsch.flexmark.ast.Reference;
import com.vladsch.flexmark.html.LinkResolver;
import com.vladsch.flexmark.html.LinkResolverFactory;
import com.vladsch.flexmark.html.renderer.LinkResolverBasicContext;
import com.vladsch.flexmark.html.renderer.LinkResolverContext;
import com.vladsch.flexmark.html.renderer.LinkStatus;
import com.vladsch.flexmark.html.renderer.LinkType;
import com.vladsch.flexmark.html.renderer.ResolvedLink;
import com.vladsch.flexmark.util.ast.Node;
import com.vladsch.flexmark.util.misc.ImageUtils;

import java.awt.image.BufferedImage;
import java.util.Optional;
import java.util.Set;

public class URILinkResolver implements LinkResolver {
    /**
     * Declares no global scope and no ordering against other resolver factories; create and apply
     * both return a new resolver.
     */
    public static class Factory implements LinkResolverFactory {

        @Override
        public boolean affectsGlobalScope() {
            return false;
        }

        public LinkResolver create(LinkResolverContext context) {
            return new URILinkResolver();
        }

        @Override
        public Set<Class<?>> getAfterDependents() {
            return null;
        }

        @Override
        public Set<Class<?>> getBeforeDependents() {
            return null;
        }

        @Override
        public LinkResolver apply(LinkResolverBasicContext context) {
            return new URILinkResolver();
        }
    }

    @Override
    public ResolvedLink resolveLink(Node node, LinkResolverBasicContext context, ResolvedLink link) {

        // A plain link whose target loads as an image is also turned into an image, since its link
        // type is set to IMAGE. The picture is re-encoded as PNG whatever its source format.
        if (node instanceof Image || node instanceof Link || node instanceof Reference) {
            // Resolve against the document's base directory and inline the image as a data URI
            String path = PathUtility.resolvePath(St2Flexmark.basePath, link.getUrl());
            String url = PathUtility.toURI(path);
            // ofNullable turns a null from a failed load into an empty Optional, so the check
            // below needs no null test.
            Optional<BufferedImage> image = Optional.ofNullable(ImageUtils.loadImageFromURL(url, false));

            if (image.isPresent()) {
                String base64encoding = Base64Utils.base64Encode(image.get());
                return link.withLinkType(LinkType.IMAGE).withUrl(base64encoding).withStatus(LinkStatus.VALID);
            }
        }

        // Nodes of other types, and targets that fail to load, keep their URL unchanged and get
        // status UNKNOWN.
        return link.withStatus(LinkStatus.UNKNOWN);
    }
}
