/*
 * Groups an animation shape's child contents under one optional animated transform so they act as
 * a single drawable, path-producing unit that key paths can address. The public constructor turns
 * the group's models into contents and picks the first transform model. The main constructor
 * connects that transform's animations to the layer, listens for its changes so the drawable is
 * invalidated, and lets each GreedyContent child run absorbContent. draw, getBounds and getPath
 * walk the children from last to first under the group transform, while key-path resolution and
 * getPathList walk them from first to last.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class ContentGroup implements DrawingContent, PathContent, KeyframeAnimation.AnimationListener, KeyPathElement {
    private final List<Content> contents;
    private final com.airbnb.lottie.LottieDrawable drawable;
    /**
     * Scratch matrix shared by draw, getBounds, getPath and getTransformationMatrix; each call
     * overwrites it, so a matrix returned earlier can change on the next call.
     */
    private final Matrix matrix;
    private final String name;
    private final Path path;
    private final RectF rect;
    /**
     * Filled on the first getPathList call and never rebuilt, so later changes to contents are not
     * reflected in it.
     */
    private List<PathContent> renderableContents;
    /**
     * Null when the group has no transform model; every method that uses it checks for that first.
     */
    private TransformKeyframeAnimation transform;

    ContentGroup(com.airbnb.lottie.LottieDrawable d2, BaseLayer layer, String name2, List<Content> contentsList, AnimatableTransform transformModel) {
        matrix = new Matrix();
        path = new Path();
        rect = new RectF();
        name = name2;
        drawable = d2;
        contents = contentsList;
        // Without a transform model the group draws with the parent matrix and alpha unchanged,
        // and no listener is registered.
        if (transformModel != null) {
            transform = transformModel.createAnimation();
            transform.addAnimationsToLayer(layer);
            transform.addListener(this);
        }
        // Collected back to front, so the list holds the greedy children in reverse of their order
        // in contents.
        List<GreedyContent> trimPaths = new ArrayList<>();
        for (int i = contentsList.size() - 1; i >= 0; i--) {
            Content content = contentsList.get(i);
            if (content instanceof GreedyContent) {
                trimPaths.add((GreedyContent) content);
            }
        }
        // Walking the reversed list backwards calls absorbContent in the children's own order;
        // each call gets a fresh iterator positioned after the last element of the shared contents
        // list.
        for (int i2 = trimPaths.size() - 1; i2 >= 0; i2--) {
            trimPaths.get(i2).absorbContent(contentsList.listIterator(contentsList.size()));
        }
    }

    public ContentGroup(com.airbnb.lottie.LottieDrawable d2, BaseLayer layer, ShapeGroup group) {
        this(d2, layer, group.getName(), createContents(d2, layer, group.getItems()), findTransform(group.getItems()));
    }

    /**
     * Called by the transform animation registered in the constructor, so any change to it
     * triggers a redraw.
     */
    @Override
    public void onValueChanged() {
        drawable.invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        matrix.set(parentMatrix);
        if (transform != null) {
            matrix.preConcat(this.transform.getMatrix());
            // Scales the incoming alpha by the opacity percentage; for example, opacity 50 with
            // parentAlpha 200 gives about 100, and the int cast truncates any fraction.
            parentAlpha = (int) (((((float) ((Integer) transform.getOpacity().getValue()).intValue()) / 100.0f) * ((float) parentAlpha)) / 255.0f * 255.0f);
        }
        // The last child is drawn first, and every child receives the same combined matrix and
        // scaled alpha.
        for (int i = contents.size() - 1; i >= 0; i--) {
            Object content = contents.get(i);
            if (content instanceof DrawingContent) {
                ((DrawingContent) content).draw(canvas, matrix, parentAlpha);
            }
        }
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix) {
        matrix.set(parentMatrix);
        if (transform != null) {
            matrix.preConcat(transform.getMatrix());
        }
        // Each child writes its own bounds into rect, which is then merged into outBounds as a
        // running union.
        rect.set(0.0f, 0.0f, 0.0f, 0.0f);
        for (int i = contents.size() - 1; i >= 0; i--) {
            Object content = contents.get(i);
            if (content instanceof DrawingContent) {
                ((DrawingContent) content).getBounds(rect, matrix);
                // outBounds is never cleared here, so a non-empty rectangle passed in by the
                // caller takes part in the union.
                if (outBounds.isEmpty()) {
                    outBounds.set(rect);
                } else {
                    outBounds.set(Math.min(outBounds.left, rect.left), Math.min(outBounds.top, rect.top), Math.max(outBounds.right, rect.right), Math.max(outBounds.bottom, rect.bottom));
                }
            }
        }
    }

    @Override
    public <T> void addValueCallback(T property, ValueCallback<T> callback) {
        // Value callbacks reach only the group transform; without one the call does nothing.
        if (transform != null) {
            transform.applyValueCallback(property, callback);
        }
    }

    @Override
    public void setContents(List<Content> newContentsBefore, List<Content> newContentsAfter) {
        // Each child is given, as its contents before, the incoming contents followed by the
        // children already visited, and as its contents after, the children in front of it. For
        // contents [A,B,C] and incoming [X], C gets [X] and [A,B], then B gets [X,C] and [A], then
        // A gets [X,C,B] and an empty list. The same list object is passed each time and keeps
        // growing.
        List<Content> myNewContentsBefore = new ArrayList<>(newContentsBefore.size() + contents.size());
        myNewContentsBefore.addAll(newContentsBefore);
        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            content.setContents(myNewContentsBefore, contents.subList(0, i));
            myNewContentsBefore.add(content);
        }
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        if (keyPath.matches(getName(), depth)) {
            // A group named __container matches but adds no key of its own, so its children
            // resolve as if they sat directly under the parent path.
            if (!"__container".equals(getName())) {
                currentPartialKeyPath = currentPartialKeyPath.addKey(getName());
                if (keyPath.fullyResolvesTo(getName(), depth)) {
                    accumulator.add(currentPartialKeyPath.resolve(this));
                }
            }
            if (keyPath.propagateToChildren(getName(), depth)) {
                // The depth reaches the children only through this value; the partial path built
                // above is shared by all of them.
                int newDepth = depth + keyPath.incrementDepthBy(getName(), depth);
                for (int i = 0; i < contents.size(); i++) {
                    Content content = contents.get(i);
                    if (content instanceof KeyPathElement) {
                        ((KeyPathElement) content).resolveKeyPath(keyPath, newDepth, accumulator, currentPartialKeyPath);
                    }
                }
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }

    List<PathContent> getPathList() {
        // Only PathContent children are kept, in forward order.
        if (renderableContents == null) {
            renderableContents = new ArrayList<>();
            for (int i = 0; i < contents.size(); i++) {
                Content content = contents.get(i);
                if (content instanceof PathContent) {
                    renderableContents.add((PathContent) content);
                }
            }
        }
        return renderableContents;
    }

    Matrix getTransformationMatrix() {
        // With a transform this returns the animation's own matrix; otherwise it returns the
        // shared scratch matrix reset to identity.
        if (transform != null) {
            return transform.getMatrix();
        }
        matrix.reset();
        return matrix;
    }

    @Override
    public Path getPath() {
        // Only the group's own transform is applied; no parent matrix is involved. The returned
        // Path is the reused field, reset on each call.
        matrix.reset();
        if (transform != null) {
            matrix.set(transform.getMatrix());
        }
        path.reset();
        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            if (content instanceof PathContent) {
                path.addPath(((PathContent) content).getPath(), matrix);
            }
        }
        return path;
    }

    /**
     * Returns the first transform model in the list, or null if there is none.
     */
    static AnimatableTransform findTransform(List<ContentModel> contentModels) {
        for (int i = 0; i < contentModels.size(); i++) {
            ContentModel contentModel = contentModels.get(i);
            if (contentModel instanceof AnimatableTransform) {
                return (AnimatableTransform) contentModel;
            }
        }
        return null;
    }

    /**
     * Models whose toContent returns null are dropped, so the result can be shorter than the model
     * list.
     */
    private static List<Content> createContents(com.airbnb.lottie.LottieDrawable drawable2, BaseLayer layer, List<ContentModel> contentModels) {
        List<Content> contents2 = new ArrayList<>(contentModels.size());
        for (int i = 0; i < contentModels.size(); i++) {
            Content content = contentModels.get(i).toContent(drawable2, layer);
            if (content != null) {
                contents2.add(content);
            }
        }
        return contents2;
    }
}
