/*
 * Renders a room model with OpenGL ES 2.0 from one of three cameras: orbit, first person and
 * top-down. It draws the floor, the walls with door and window openings, outline lines and the
 * placed catalog objects. Public methods change camera fields, the lock-guarded object list or
 * concurrent queues. onDrawFrame runs on the GL thread: it first runs queued GL actions, then
 * uploads pending floor and wall textures, then builds the view matrix and draws.
 * computeRoomGeometry derives the floor height, the centre and the starting distances from the
 * corner points. Taps become world rays through the matrices of the last frame, and those rays are
 * used to pick objects and walls.
 */
package com.syrotor.app.ar.rendering

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.GLUtils
import android.opengl.Matrix
import android.util.Log
import com.syrotor.shared.data.model.Room3DModel
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * GLSurfaceView.Renderer para el visor 3D de la sala.
 * Soporta modo orbita (360°), modo primera persona y vista 2D cenital.
 * Renderiza el suelo, paredes, objetos de catalogo y lineas auxiliares.
 */
class RoomViewerRenderer(
    private val context: Context,
    private var room: Room3DModel
) : GLSurfaceView.Renderer {

    /**
     * Log tag used when a bitmap upload throws in uploadTexture.
     */
    private val TAG = "RoomViewerRenderer"

    // ============================================================
    // Modos de camara
    // ============================================================
    enum class ViewMode { ORBIT, FIRST_PERSON, TOP_2D }
    /**
     * Read by buildViewMatrix every frame, so a change shows on the next frame; switching modes
     * resets none of the other cameras' fields.
     */
    var viewMode: ViewMode = ViewMode.ORBIT

    // camara orbita
    private var cameraDistance = -1f
    /**
     * Degrees. rotateCamera keeps elevation in 5..85, so the camera never reaches the vertical,
     * where it would line up with the (0,1,0) up vector passed to setLookAtM.
     */
    private var cameraAngleX = 40f    // elevacion
    private var cameraAngleY = 35f    // rotacion

    // camara primera persona
    private var fpX = 0f
    /**
     * Eye height in absolute world units, not offset by floorY; computeRoomGeometry resets only
     * fpX and fpZ.
     */
    private var fpY = 1.6f
    private var fpZ = 0f
    /**
     * Yaw 0 and pitch 0 look along +Z; rotateFirstPerson keeps pitch within -80..80.
     */
    private var fpYaw = 0f
    private var fpPitch = 0f

    // vista 2D (top-down)
    private var topZoom = -1f
    /**
     * Pan offsets from the room centre in world units; topZoom stays -1 until computeRoomGeometry
     * copies cameraDistance into it, and then it is the camera height above the floor.
     */
    private var topPanX = 0f
    private var topPanZ = 0f

    // centro de la sala (calculado)
    private var orbitTargetX = 0f
    /**
     * Orbit pivot, set to the averaged corners at floor height; focusOnSelectedObject and
     * resetOrbitToRoom move it, and screenToWorld returns its x and z when a ray cannot reach the
     * floor.
     */
    private var orbitTargetY = 0f
    private var orbitTargetZ = 0f

    // altura piso
    private var floorY = 0f

    // ============================================================
    // Renderers
    // ============================================================
    private lateinit var floorRenderer: FloorRenderer
    /**
     * Created in onSurfaceCreated, so a draw before the surface exists would hit uninitialized
     * lateinit properties.
     */
    private lateinit var wallWithOpeningsRenderer: WallWithOpeningsRenderer
    private lateinit var lineRenderer: LineRenderer

    // ============================================================
    // Texture management ids GL
    // ============================================================
    private var floorTexId = 0
    /**
     * Zero means no custom floor texture, and drawRoom then tints the floor beige instead of
     * white; a non-zero id is deleted before a new one replaces it.
     */
    private var floorNormId = 0
    /**
     * Set from any thread by the queue methods and taken by onDrawFrame, so a newer set replaces
     * an older one that was not yet processed.
     */
    private val pendingFloorSet = java.util.concurrent.atomic.AtomicReference<FloorTextureSet?>(null)

    /**
     * Bitmaps waiting for upload; when normal is null, the floor normal map already in use stays.
     */
    data class FloorTextureSet(
        val albedo: android.graphics.Bitmap,
        val normal: android.graphics.Bitmap? = null
    )

    // Wall texture IDs keyed by segmentIndex (-1 = all walls)
    private val wallTexIds = mutableMapOf<Int, Int>()
    /**
     * These id maps are read and written only in onDrawFrame and drawRoom on the GL thread. Ids
     * under key -1 reach the renderer through its setters; ids under other keys are passed per
     * segment on every draw.
     */
    private val wallNormIds = mutableMapOf<Int, Int>()
    private val wallHeightIds = mutableMapOf<Int, Int>()
    private val wallRoughIds = mutableMapOf<Int, Int>()
    private val wallSpecIds = mutableMapOf<Int, Int>()
    /**
     * Filled by the queue methods as soon as a set is queued, before any upload is tried;
     * getWallTextureKeys hands out a copy.
     */
    private val wallTextureKeys = java.util.concurrent.ConcurrentHashMap<Int, String>()
    /**
     * Holds the latest pending set per segment index; a second queue call for the same index
     * before the next frame overwrites the first.
     */
    private val pendingWallSets = java.util.concurrent.ConcurrentHashMap<Int, WallTextureSet>()

    /**
     * Only albedo is required. For one segment, a null map leaves that segment's existing map of
     * the same kind in place. The all-walls case drops every earlier map.
     */
    data class WallTextureSet(
        val albedo: android.graphics.Bitmap,
        val normal: android.graphics.Bitmap? = null,
        val height: android.graphics.Bitmap? = null,
        val roughness: android.graphics.Bitmap? = null,
        val specular: android.graphics.Bitmap? = null
    )

    // cola de acciones GL para ejecutar en el hilo GL
    private val pendingGlActions = java.util.concurrent.ConcurrentLinkedQueue<() -> Unit>()

    // ============================================================
    // Objetos colocados
    // ============================================================
    private val catalogoObjects = mutableListOf<PlacedCatalogoObject>()
    /**
     * Guards catalogoObjects and selectedObjId, because drawObjects iterates the list on the GL
     * thread while the editing methods change it from whatever thread calls them.
     */
    private val catalogoLock = Any()
    private var selectedObjId: String? = null
    /**
     * Volatile because selectWallAt and clearWallSelection write it while drawRoom reads it each
     * frame; -1 means no wall is highlighted.
     */
    @Volatile var selectedWallIndex: Int = -1
        private set

    // ============================================================
    // Matrices
    // ============================================================
    private val projMatrix = FloatArray(16)
    /**
     * onSurfaceChanged and each onDrawFrame overwrite these; screenToWorld and selectWallAt invert
     * them, so a pick uses the camera of the last drawn frame.
     */
    private val viewMatrix = FloatArray(16)

    /**
     * Corner x and z moved to floorY; while this has fewer than three points, each frame shows
     * only the clear colour.
     */
    private var roomPoints: List<Triple<Float, Float, Float>> = emptyList()

    /**
     * Property initializers and init blocks run in textual order, so this block must stay below
     * the fields it reads and writes, or their initializers would overwrite the computed values.
     */
    init {
        computeRoomGeometry()
    }

    /**
     * Keeps the user's orbit distance and top-view height, because both are derived only while
     * still -1. It recentres the orbit target and the first-person eye. A room without corners
     * leaves every derived value from the old room.
     */
    fun updateRoom(newRoom: Room3DModel) {
        room = newRoom
        computeRoomGeometry()
    }

    private fun computeRoomGeometry() {
        // On the first construction an empty room leaves roomPoints empty, so nothing but the
        // clear colour is drawn.
        if (room.cornerPoints.isEmpty()) return
        // The lowest corner y becomes the floor, so all corners are flattened onto one plane even
        // when their heights differ.
        floorY = room.cornerPoints.minOf { it.y }

        // convertir puntos 3d a lista de triple
        roomPoints = room.cornerPoints.map { Triple(it.x, floorY, it.z) }

        // calcular centro de la sala
        orbitTargetX = roomPoints.sumOf { it.first.toDouble() }.toFloat() / roomPoints.size.toFloat()
        orbitTargetY = floorY
        orbitTargetZ = roomPoints.sumOf { it.third.toDouble() }.toFloat() / roomPoints.size.toFloat()

        // distancia orbita: dimension maxima
        if (cameraDistance < 0f) {
            // Runs only while cameraDistance is still -1. Example: corners (0,0), (4,0), (4,3),
            // (0,3) in x,z give the centre (2, 1.5). Each corner lies 2.5 away, so the distance is
            // 2.5 * 2.5 = 6.25, inside the 2..12 clamp, and topZoom then copies 6.25.
            val maxDist = roomPoints.maxOf {
                Math.sqrt((pow2(it.first - orbitTargetX) + pow2(it.third - orbitTargetZ)).toDouble()).toFloat()
            }
            cameraDistance = (maxDist * 2.5f).coerceIn(2f, 12f)
        }

        // topZoom follows the orbit distance only this first time; later rooms keep the top-view
        // height the user set.
        if (topZoom < 0f) topZoom = cameraDistance

        // primera persona arranca dentro de la sala
        fpX = orbitTargetX
        // The eye moves to the room centre but keeps fpY, fpYaw and fpPitch.
        fpZ = orbitTargetZ
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(0.12f, 0.12f, 0.16f, 1.0f)
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)
        // LEQUAL lets a fragment pass at exactly the stored depth, so outline lines drawn after
        // the floor and walls at the same positions stay visible.
        GLES20.glDepthFunc(GLES20.GL_LEQUAL)

        // The renderers are built here because their GL objects need the context that exists on
        // the GL thread from this callback on.
        floorRenderer = FloorRenderer()
        wallWithOpeningsRenderer = WallWithOpeningsRenderer()
        lineRenderer = LineRenderer()

        floorRenderer.createOnGlThread(context)
        wallWithOpeningsRenderer.createOnGlThread(context)
        lineRenderer.createOnGlThread(context)

        // texturas por defecto: Cargar de assets desde la raiz assets
        floorRenderer.loadAllTextures(context,
            "texturas/suelo/suelo-girs-claro.jpg",
            "texturas/suelo/suelo-gris-claro-normal-map.png"
        )

        // The default maps are loaded from assets again each time the surface is created.
        wallWithOpeningsRenderer.loadAllTextures(context,
            "texturas/pared/marmol_blanco_albedo.jpg",
            "texturas/pared/marmol_blanco_height_displacement.png",
            "texturas/pared/marmol_blanco_normal_map.png",
            "texturas/pared/marmol_blanco_roughness.png",
            "texturas/pared/marmol_blanco_specular_metallic.png"
        )
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        // Example: a 1080x1920 portrait view gives ratio 0.5625; the 60° angle is the vertical
        // field of view, with clip planes at 0.05 and 100 world units.
        val ratio = width.toFloat() / height.toFloat()
        Matrix.perspectiveM(projMatrix, 0, 60f, ratio, 0.05f, 100f)
    }

    override fun onDrawFrame(gl: GL10?) {
        // procesar acciones GL pendientes (crear objetos, etc)
        while (true) {
            // Actions run in queue order before anything is drawn, so an object added by
            // addCatalogoObject is already in the list when drawObjects runs in the same frame.
            val action = pendingGlActions.poll() ?: break
            action()
        }

        // aplicar texturas de piso pendientes
        // Taken and cleared in one step, so a set queued meanwhile waits for the next frame.
        pendingFloorSet.getAndSet(null)?.let { ts ->
            val albedoId = uploadTexture(ts.albedo)
            // If the albedo upload fails, the old floor texture stays, and the normal map below is
            // still tried on its own.
            if (albedoId != null) {
                if (floorTexId != 0) deleteTexture(floorTexId)
                floorTexId = albedoId
                floorRenderer.setCustomAlbedoTexture(floorTexId)
            }
            ts.normal?.let {
                val normId = uploadTexture(it)
                if (normId != null) {
                    if (floorNormId != 0) deleteTexture(floorNormId)
                    floorNormId = normId
                    floorRenderer.setCustomNormalMap(floorNormId)
                }
            }
        }

        // aplicar texturas de pared pendientes
        if (pendingWallSets.isNotEmpty()) {
            // Only the latest set per segment is uploaded, because a newer queue call for the same
            // index replaces the older entry. Each entry is removed as it is taken, so a set queued
            // meanwhile stays for the next frame.
            val pendingCopy = pendingWallSets.keys.mapNotNull { k -> pendingWallSets.remove(k)?.let { k to it } }
            for ((segIdx, ts) in pendingCopy) {
                // A failed albedo upload skips the whole set for this index, including its
                // optional maps.
                val albedoId = uploadTexture(ts.albedo)
                if (albedoId != null) {
                    if (segIdx == -1) {
                        // Apply to all walls and clear specific segments so "All" takes effect everywhere.
                        // A map of the previous all-walls set that this set lacks leaves the renderer
                        // too, so it never samples a deleted id.
                        if (wallNormIds.containsKey(-1)) wallWithOpeningsRenderer.setCustomNormalMap(0)
                        if (wallHeightIds.containsKey(-1)) wallWithOpeningsRenderer.setCustomHeightTexture(0)
                        if (wallRoughIds.containsKey(-1)) wallWithOpeningsRenderer.setCustomRoughnessTexture(0)
                        if (wallSpecIds.containsKey(-1)) wallWithOpeningsRenderer.setCustomSpecularTexture(0)
                        wallTexIds.values.forEach { deleteTexture(it) }
                        wallTexIds.clear()
                        wallNormIds.values.forEach { deleteTexture(it) }
                        wallNormIds.clear()
                        wallHeightIds.values.forEach { deleteTexture(it) }
                        wallHeightIds.clear()
                        wallRoughIds.values.forEach { deleteTexture(it) }
                        wallRoughIds.clear()
                        wallSpecIds.values.forEach { deleteTexture(it) }
                        wallSpecIds.clear()
                        
                        // Key -1 is kept in these maps for drawRoom's tint check and for the next
                        // all-walls set; the renderer receives the id through the setter below.
                        wallTexIds[-1] = albedoId
                        wallWithOpeningsRenderer.setCustomAlbedoTexture(albedoId)
                        
                        ts.normal?.let {
                            val normId = uploadTexture(it)
                            if (normId != null) {
                                wallNormIds[-1] = normId
                                wallWithOpeningsRenderer.setCustomNormalMap(normId)
                            }
                        }
                        ts.height?.let {
                            val hId = uploadTexture(it)
                            if (hId != null) {
                                wallHeightIds[-1] = hId
                                wallWithOpeningsRenderer.setCustomHeightTexture(hId)
                            }
                        }
                        ts.roughness?.let {
                            val rId = uploadTexture(it)
                            if (rId != null) {
                                wallRoughIds[-1] = rId
                                wallWithOpeningsRenderer.setCustomRoughnessTexture(rId)
                            }
                        }
                        ts.specular?.let {
                            val sId = uploadTexture(it)
                            if (sId != null) {
                                wallSpecIds[-1] = sId
                                wallWithOpeningsRenderer.setCustomSpecularTexture(sId)
                            }
                        }
                    } else {
                        // Specific wall: apply texture and replace existing map for this segment
                        val oldId = wallTexIds[segIdx]
                        if (oldId != null) deleteTexture(oldId)
                        wallTexIds[segIdx] = albedoId
                        
                        ts.normal?.let {
                            val normId = uploadTexture(it)
                            if (normId != null) {
                                // The old map is deleted only after the new upload succeeded, so a
                                // failed upload keeps the segment's previous map.
                                wallNormIds[segIdx]?.let { deleteTexture(it) }
                                wallNormIds[segIdx] = normId
                            }
                        }
                        ts.height?.let {
                            val hId = uploadTexture(it)
                            if (hId != null) {
                                wallHeightIds[segIdx]?.let { deleteTexture(it) }
                                wallHeightIds[segIdx] = hId
                            }
                        }
                        ts.roughness?.let {
                            val rId = uploadTexture(it)
                            if (rId != null) {
                                wallRoughIds[segIdx]?.let { deleteTexture(it) }
                                wallRoughIds[segIdx] = rId
                            }
                        }
                        ts.specular?.let {
                            val sId = uploadTexture(it)
                            if (sId != null) {
                                wallSpecIds[segIdx]?.let { deleteTexture(it) }
                                wallSpecIds[segIdx] = sId
                            }
                        }
                    }
                }
            }
        }

        // Clearing and building the matrix happen even for a room with fewer than three points, so
        // such a room shows the clear colour.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        buildViewMatrix()

        if (roomPoints.size < 3) return

        drawRoom()
        drawObjects()
    }

    private fun buildViewMatrix() {
        when (viewMode) {
            // Example: elevation 40, yaw 35 and distance 6.25 place the camera about 2.75 along x,
            // 4.02 up and 3.92 along z from the target.
            ViewMode.ORBIT -> {
                val rx = Math.toRadians(cameraAngleX.toDouble()).toFloat()
                val ry = Math.toRadians(cameraAngleY.toDouble()).toFloat()
                val camX = orbitTargetX + cameraDistance * Math.cos(rx.toDouble()).toFloat() * Math.sin(ry.toDouble()).toFloat()
                val camY = orbitTargetY + cameraDistance * Math.sin(rx.toDouble()).toFloat()
                val camZ = orbitTargetZ + cameraDistance * Math.cos(rx.toDouble()).toFloat() * Math.cos(ry.toDouble()).toFloat()
                Matrix.setLookAtM(viewMatrix, 0, camX, camY, camZ,
                    orbitTargetX, orbitTargetY, orbitTargetZ,
                    0f, 1f, 0f)
            }

            // With yaw 0 and pitch 0 the look point is one unit ahead along +Z; yaw turns about
            // the Y axis and pitch tilts that unit vector up or down.
            ViewMode.FIRST_PERSON -> {
                val yr = Math.toRadians(fpYaw.toDouble()).toFloat()
                val pr = Math.toRadians(fpPitch.toDouble()).toFloat()
                val lookX = fpX + Math.cos(pr.toDouble()).toFloat() * Math.sin(yr.toDouble()).toFloat()
                val lookY = fpY + Math.sin(pr.toDouble()).toFloat()
                val lookZ = fpZ + Math.cos(pr.toDouble()).toFloat() * Math.cos(yr.toDouble()).toFloat()
                Matrix.setLookAtM(viewMatrix, 0, fpX, fpY, fpZ,
                    lookX, lookY, lookZ,
                    0f, 1f, 0f)
            }

            // The camera looks straight down, so the up vector is (0,0,-1): (0,1,0) would be
            // parallel to the view direction. Screen right is +X and screen down is +Z.
            ViewMode.TOP_2D -> {
                val camY = floorY + topZoom
                Matrix.setLookAtM(viewMatrix, 0,
                    orbitTargetX + topPanX, camY, orbitTargetZ + topPanZ,
                    orbitTargetX + topPanX, floorY, orbitTargetZ + topPanZ,
                    0f, 0f, -1f)
            }
        }
    }

    private fun drawRoom() {
        if (roomPoints.size < 3) return

        // A custom floor texture is drawn untinted; without one, the beige colour is used.
        val (fr, fg, fb) = if (floorTexId != 0) Triple(1f, 1f, 1f) else Triple(0.85f, 0.80f, 0.72f)
        floorRenderer.drawFloor(viewMatrix, projMatrix, roomPoints, fr, fg, fb, 0.95f)

        // The wall tint depends only on the all-walls entry, not on per-segment textures.
        val (wr, wg, wb) = if (wallTexIds[-1] != null) Triple(1f, 1f, 1f) else Triple(0.9f, 0.88f, 0.85f)

        // Key -1 is left out because the all-walls ids reach the renderer through its setters, not
        // through these maps.
        val texIds = wallTexIds.filterKeys { it >= 0 }

        wallWithOpeningsRenderer.drawWallsWithOpenings(
            viewMatrix, projMatrix,
            room.cornerPoints,
            room.wallHeight,
            room.doors,
            room.windows,
            wr, wg, wb,
            texIds,
            wallNormIds.filterKeys { it >= 0 },
            wallHeightIds.filterKeys { it >= 0 },
            wallRoughIds.filterKeys { it >= 0 },
            wallSpecIds.filterKeys { it >= 0 },
            selectedWallIndex
        )

        // lineas de las paredes
        for (i in roomPoints.indices) {
            // The modulo joins the last corner back to the first. These lines use roomPoints at
            // floorY, while the wall quads are built from room.cornerPoints.
            val start = roomPoints[i]
            val end = roomPoints[(i + 1) % roomPoints.size]
            lineRenderer.drawLine(viewMatrix, projMatrix,
                start.first, start.second, start.third,
                end.first, end.second, end.third,
                0.4f, 0.4f, 0.5f, 1.0f, 2.0f)
        }

        // puertas en rojo
        room.doors.forEach { door ->
            lineRenderer.drawLine(viewMatrix, projMatrix,
                door.point1.x, floorY, door.point1.z,
                door.point2.x, floorY, door.point2.z,
                0.9f, 0.2f, 0.2f, 1.0f, 6.0f)
            // A second, fainter line marks the top of each door; door.height is measured from
            // floorY.
            lineRenderer.drawLine(viewMatrix, projMatrix,
                door.point1.x, floorY + door.height, door.point1.z,
                door.point2.x, floorY + door.height, door.point2.z,
                0.9f, 0.2f, 0.2f, 0.7f, 3.0f)
        }

        // ventanas en cyan
        room.windows.forEach { window ->
            lineRenderer.drawLine(viewMatrix, projMatrix,
                window.point1.x, floorY + window.bottomHeight, window.point1.z,
                window.point2.x, floorY + window.bottomHeight, window.point2.z,
                0.2f, 0.8f, 0.9f, 1.0f, 5.0f)
            // Window lines sit at bottomHeight and bottomHeight + windowHeight above the floor,
            // for example at 0.9 and 0.9 + 1.2 = 2.1.
            lineRenderer.drawLine(viewMatrix, projMatrix,
                window.point1.x, floorY + window.bottomHeight + window.windowHeight, window.point1.z,
                window.point2.x, floorY + window.bottomHeight + window.windowHeight, window.point2.z,
                0.2f, 0.8f, 0.9f, 0.7f, 3.0f)
        }
    }

    private fun drawObjects() {
        // Adding floorY to posY makes object heights relative to the floor; the lock stops the
        // list from changing in the middle of the loop.
        synchronized(catalogoLock) {
            for (obj in catalogoObjects) {
                obj.objRenderer.drawAt(
                    viewMatrix, projMatrix,
                    obj.posX, obj.posY + floorY, obj.posZ, obj.rotationY,
                    obj.width, obj.height, obj.depth,
                    isSelected = obj.isSelected
                )
            }
        }
    }

    // ============================================================
    // Controles de camara
    // ============================================================

    fun rotateCamera(dx: Float, dy: Float) {
        // At 0.3 degrees per pixel, a 100-pixel drag turns the camera 30 degrees; yaw is not
        // wrapped, since sine and cosine repeat every 360 degrees.
        cameraAngleY += dx * 0.3f
        cameraAngleX = (cameraAngleX - dy * 0.3f).coerceIn(5f, 85f)
    }

    fun zoomCamera(factor: Float) {
        // Multiplicative, so a factor of 0.9 moves 10% closer; the 0.5..20 range is wider than the
        // 2..12 used for the starting distance.
        cameraDistance = (cameraDistance * factor).coerceIn(0.5f, 20f)
    }

    fun panTopView(dx: Float, dy: Float) {
        // Pan speed grows with height: at topZoom 5, a 100-pixel drag moves 0.5 world units.
        // Subtracting moves the camera against the drag, so the scene follows the finger.
        val scale = topZoom * 0.001f
        topPanX -= dx * scale
        topPanZ -= dy * scale
    }

    fun changeTopViewHeight(delta: Float) {
        // Additive, unlike zoomCamera, and separate from cameraDistance, so the top view and the
        // orbit view zoom independently.
        topZoom = (topZoom + delta).coerceIn(0.5f, 20f)
    }

    fun rotateFirstPerson(dx: Float, dy: Float) {
        fpYaw += dx * 0.3f
        // Pitch turns slower than yaw, and the ±80 limit keeps the look direction from becoming
        // parallel to the up vector.
        fpPitch = (fpPitch - dy * 0.2f).coerceIn(-80f, 80f)
    }

    fun resetOrbitToRoom() {
        cameraAngleX = 40f
        cameraAngleY = 35f
        // coerceAtLeast(1) avoids dividing by zero for an empty room and gives 0; orbitTargetY and
        // cameraDistance keep whatever focusOnSelectedObject or zoomCamera left.
        orbitTargetX = roomPoints.sumOf { it.first.toDouble() }.toFloat() / roomPoints.size.coerceAtLeast(1)
        orbitTargetZ = roomPoints.sumOf { it.third.toDouble() }.toFloat() / roomPoints.size.coerceAtLeast(1)
    }

    // ============================================================
    // Gestion de objetos
    // ============================================================

    fun addCatalogoObject(
        catalogoItemId: Int,
        name: String,
        posX: Float,
        posZ: Float,
        width: Float,
        depth: Float,
        height: Float,
        bitmapBundle: BitmapBundle?,
        model: ObjModel,
        initialRotationY: Float = 0f
    ) {
        // Building the renderer needs the GL context, so the work waits for onDrawFrame; until
        // that frame runs, the object is missing from picking and from getAllPlacedObjectsData.
        pendingGlActions.add {
            val r = Obj3DRendererFreestanding()
            r.createOnGlThread(context)
            r.loadModel(model)
            r.loadTexturesFromBitmaps(
                bitmapBundle?.albedo,
                bitmapBundle?.normal,
                bitmapBundle?.ao,
                bitmapBundle?.roughness,
                bitmapBundle?.metallic,
                bitmapBundle?.height
            )

            val obj = PlacedCatalogoObject(
                catalogoItemId = catalogoItemId,
                name = name,
                posX = posX, posZ = posZ,
                rotationY = initialRotationY,
                objRenderer = r,
                width = width, depth = depth, height = height
            )

            synchronized(catalogoLock) {
                catalogoObjects.add(obj)
            }
        }
    }

    fun selectObjectAt(screenX: Float, screenY: Float, viewW: Int, viewH: Int): Boolean {
        // The tap is projected onto the floor plane first, then compared with each object's
        // footprint circle in x and z.
        val (wx, wz) = screenToWorld(screenX, screenY, viewW, viewH)

        var found = false
        synchronized(catalogoLock) {
            for (obj in catalogoObjects) {
                val dx = wx - obj.posX
                val dz = wz - obj.posZ
                val dist = Math.sqrt((dx * dx + dz * dz).toDouble()).toFloat()
                // Example: a 0.8 x 0.6 object has radius 0.4 + 0.15 = 0.55. Every object within
                // its radius is marked selected, and selectedObjId ends as the last match in list
                // order.
                val hitRadius = maxOf(obj.width, obj.depth) / 2f + 0.15f

                if (dist < hitRadius) {
                    obj.isSelected = true
                    selectedObjId = obj.id
                    found = true
                } else {
                    obj.isSelected = false
                }
            }
            // When nothing is hit, every object went through the else branch, so the whole
            // selection is cleared.
            if (!found) selectedObjId = null
        }
        return found
    }

    fun focusOnSelectedObject() {
        synchronized(catalogoLock) {
            // Acts on the first selected object only; with none selected the camera does not move.
            val selected = catalogoObjects.firstOrNull { it.isSelected } ?: return
            orbitTargetX = selected.posX
            orbitTargetY = selected.posY + floorY
            orbitTargetZ = selected.posZ
            // Example: width 0.8 and depth 0.6 give 0.8 * 3 + 1.5 = 3.9; this value is not clamped
            // the way zoomCamera clamps.
            cameraDistance = maxOf(selected.width, selected.depth) * 3f + 1.5f
        }
    }

    fun moveSelectedByScreenDelta(dx: Float, dz: Float) {
        synchronized(catalogoLock) {
            val sel = catalogoObjects.firstOrNull { it.isSelected } ?: return
            // The drag is rotated by the orbit yaw whatever viewMode is. At yaw 0, posX -= dx *
            // scale; at yaw 90, posX -= dz * scale and posZ += dx * scale. With cameraDistance 5,
            // a 100-pixel drag moves 0.5 units.
            val yawRad = Math.toRadians(cameraAngleY.toDouble()).toFloat()
            val scale = cameraDistance * 0.001f
            sel.posX -= (dx * Math.cos(yawRad.toDouble()).toFloat() + dz * Math.sin(yawRad.toDouble()).toFloat()) * scale
            sel.posZ -= (-dx * Math.sin(yawRad.toDouble()).toFloat() + dz * Math.cos(yawRad.toDouble()).toFloat()) * scale
        }
    }

    fun rotateSelectedObject(deltaDeg: Float) {
        synchronized(catalogoLock) {
            val sel = catalogoObjects.firstOrNull { it.isSelected } ?: return
            // Degrees, added up without wrapping; drawObjects passes the value to the object
            // renderer each frame.
            sel.rotationY += deltaDeg
        }
    }

    fun deleteSelectedObject() {
        synchronized(catalogoLock) {
            // Removes every selected object, which can be more than one after selectObjectAt.
            catalogoObjects.removeAll { it.isSelected }
            selectedObjId = null
        }
    }

    fun deselectAll() {
        synchronized(catalogoLock) {
            catalogoObjects.forEach { it.isSelected = false }
            selectedObjId = null
        }
    }

    fun clearObjects() {
        synchronized(catalogoLock) {
            catalogoObjects.clear()
            selectedObjId = null
        }
    }

    fun getWallTextureKeys(): Map<Int, String> {
        synchronized(Any()) {
            // toMap returns a separate map, so later queue calls do not change what the caller
            // received.
            return wallTextureKeys.toMap()
        }
    }

    fun getAllPlacedObjectsData(): List<PlacedCatalogoObject> {
        synchronized(catalogoLock) {
            // The list is a copy, but its elements are the same mutable objects that the renderer
            // draws and the move and rotate methods change.
            return catalogoObjects.toList()
        }
    }

    // ============================================================
    // Aplicar texturas
    // ============================================================

    fun queueFloorTextureBitmap(bmp: android.graphics.Bitmap) {
        // Queues an albedo only, so the floor normal map in use stays; a set not yet processed is
        // replaced.
        pendingFloorSet.set(FloorTextureSet(bmp))
    }

    fun queueFloorTextureSet(albedo: android.graphics.Bitmap?, normal: android.graphics.Bitmap? = null) {
        // Without an albedo (a failed download) nothing is queued.
        pendingFloorSet.set(FloorTextureSet(albedo ?: return, normal))
    }

    fun queueWallTextureBitmap(bmp: android.graphics.Bitmap, segmentIndex: Int = -1, textureKey: String = "") {
        pendingWallSets[segmentIndex] = WallTextureSet(bmp)
        // An empty key leaves any key recorded earlier for this segment unchanged.
        if (textureKey.isNotEmpty()) wallTextureKeys[segmentIndex] = textureKey
    }

    fun queueWallTextureSet(
        segmentIndex: Int = -1,
        albedo: android.graphics.Bitmap?,
        normal: android.graphics.Bitmap? = null,
        height: android.graphics.Bitmap? = null,
        roughness: android.graphics.Bitmap? = null,
        specular: android.graphics.Bitmap? = null,
        textureKey: String = ""
    ) {
        // A null albedo returns before the key is recorded, so wallTextureKeys changes only when a
        // set is really queued.
        pendingWallSets[segmentIndex] = WallTextureSet(albedo ?: return, normal, height, roughness, specular)
        if (textureKey.isNotEmpty()) wallTextureKeys[segmentIndex] = textureKey
    }

    private fun uploadTexture(bmp: android.graphics.Bitmap): Int? {
        return try {
            val ids = IntArray(1)
            // GL calls, so this runs only from onDrawFrame on the GL thread. REPEAT wrapping tiles
            // coordinates beyond 0..1, and the mipmaps generated below are what the
            // LINEAR_MIPMAP_LINEAR minifying filter samples.
            GLES20.glGenTextures(1, ids, 0)
            val texId = ids[0]
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0)
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
            texId
        } catch (e: Exception) {
            // Callers treat null as a failed upload and keep the texture they already had.
            Log.e(TAG, "Error uploading texture", e)
            null
        }
    }

    private fun deleteTexture(id: Int) {
        // Deletes one id; callers remove or replace the map entry or field that held it.
        GLES20.glDeleteTextures(1, intArrayOf(id), 0)
    }

    // ============================================================
    // Proyeccion pantalla -> mundo
    // ============================================================

    fun screenToWorld(screenX: Float, screenY: Float, viewW: Int, viewH: Int): Pair<Float, Float> {
        val invProj = FloatArray(16)
        val invView = FloatArray(16)
        Matrix.invertM(invProj, 0, projMatrix, 0)
        Matrix.invertM(invView, 0, viewMatrix, 0)

        // Example: a tap at the centre of a 1080x1920 view gives NDC (0, 0); y is negated because
        // screen y grows downward while NDC y grows upward.
        val ndcX = 2f * screenX / viewW - 1f
        val ndcY = -(2f * screenY / viewH - 1f)

        // A point on the near plane (z = -1 in NDC) is taken back to eye space through the inverse
        // projection.
        val clip = floatArrayOf(ndcX, ndcY, -1f, 1f)
        val eye = FloatArray(4)
        Matrix.multiplyMV(eye, 0, invProj, 0, clip, 0)
        // Setting w to 0 makes the vector a direction, so the inverse view below rotates it
        // without adding the camera translation.
        eye[2] = -1f
        eye[3] = 0f

        val world = FloatArray(4)
        Matrix.multiplyMV(world, 0, invView, 0, eye, 0)

        val len = Math.sqrt((world[0]*world[0] + world[1]*world[1] + world[2]*world[2]).toDouble()).toFloat()
        if (len < 0.0001f) return Pair(orbitTargetX, orbitTargetZ)

        val dx = world[0] / len
        val dy = world[1] / len
        val dz = world[2] / len

        val origin = FloatArray(4)
        // Transforming the eye-space origin gives the camera position in world space.
        Matrix.multiplyMV(origin, 0, invView, 0, floatArrayOf(0f, 0f, 0f, 1f), 0)

        // A nearly horizontal ray does not meet the floor in a usable place, so the orbit centre
        // is returned instead.
        if (Math.abs(dy) < 0.001f) return Pair(orbitTargetX, orbitTargetZ)
        // t is where the ray meets the plane y = floorY; for example, a camera at y 4 over a floor
        // at 0 with dy -0.5 gives t = 8.
        val t = (floorY - origin[1]) / dy

        return Pair(origin[0] + t * dx, origin[2] + t * dz)
    }

    // ============================================================
    // Selección de paredes
    // ============================================================

    fun selectWallAt(screenX: Float, screenY: Float, viewW: Int, viewH: Int): Int {
        // Builds the same world ray as screenToWorld, then tests it against every wall instead of
        // the floor.
        val invProj = FloatArray(16)
        val invView = FloatArray(16)
        Matrix.invertM(invProj, 0, projMatrix, 0)
        Matrix.invertM(invView, 0, viewMatrix, 0)

        val ndcX = 2f * screenX / viewW - 1f
        val ndcY = -(2f * screenY / viewH - 1f)

        val clip = floatArrayOf(ndcX, ndcY, -1f, 1f)
        val eye = FloatArray(4)
        Matrix.multiplyMV(eye, 0, invProj, 0, clip, 0)
        eye[2] = -1f
        eye[3] = 0f

        val world = FloatArray(4)
        Matrix.multiplyMV(world, 0, invView, 0, eye, 0)

        val len = Math.sqrt((world[0]*world[0] + world[1]*world[1] + world[2]*world[2]).toDouble()).toFloat()
        if (len < 0.0001f) return -1

        val dx = world[0] / len
        val dy = world[1] / len
        val dz = world[2] / len

        val origin = FloatArray(4)
        Matrix.multiplyMV(origin, 0, invView, 0, floatArrayOf(0f, 0f, 0f, 1f), 0)
        val ox = origin[0]; val oy = origin[1]; val oz = origin[2]

        val corners = room.cornerPoints
        val n = corners.size
        var bestT = Float.MAX_VALUE
        var bestIdx = -1

        // Wall i runs from corner i to corner i + 1, with the last one wrapping back to the first,
        // in the same order as drawRoom's outline.
        for (i in 0 until n) {
            val p1 = corners[i]
            val p2 = corners[(i + 1) % corners.size]
            val x1 = p1.x; val z1 = p1.z
            val x2 = p2.x; val z2 = p2.z
            val t = rayIntersectsWallQuad(ox, oy, oz, dx, dy, dz, x1, z1, x2, z2, floorY, floorY + room.wallHeight)
            // The smallest t wins, so a nearer wall hides one behind it; bestIdx stays -1 when
            // nothing is hit.
            if (t != null && t < bestT) {
                bestT = t; bestIdx = i
            }
        }

        // A miss also writes -1 here, which clears an earlier highlight on the next frame.
        selectedWallIndex = bestIdx
        return bestIdx
    }

    fun clearWallSelection() {
        selectedWallIndex = -1
    }

    private fun rayIntersectsWallQuad(
        ox: Float, oy: Float, oz: Float,
        rdx: Float, rdy: Float, rdz: Float,
        x1: Float, z1: Float, x2: Float, z2: Float,
        yBot: Float, yTop: Float
    ): Float? {
        // Example: the wall (0,0) to (4,0) has normal (0,1). A ray from (2, 1.6, 3) along (0,0,-1)
        // gives denom -1, numer -3 and t = 3. The hit is (2, 1.6, 0), with wallFracX 0.5 and wallX
        // 2, inside 0..4.
        val wdx = x2 - x1
        val wdz = z2 - z1
        val segLen = Math.sqrt((wdx * wdx + wdz * wdz).toDouble()).toFloat()
        // A wall between two repeated corners has no direction, so it is skipped.
        if (segLen < 0.001f) return null

        // Normal horizontal de la pared (Y arriba)
        val nx = -wdz / segLen
        val nz = wdx / segLen

        val denom = nx * rdx + nz * rdz
        // A ray parallel to the wall plane never meets it.
        if (Math.abs(denom) < 0.0001f) return null

        val numer = nx * (x1 - ox) + nz * (z1 - oz)
        val t = numer / denom
        // Hits behind the camera, or within 0.05 units of it, are ignored.
        if (t < 0.05f) return null

        val hx = ox + t * rdx
        val hy = oy + t * rdy
        val hz = oz + t * rdz

        // Validacion del rango vertical de la pared
        if (hy < yBot - 0.1f || hy > yTop + 0.1f) return null

        // wallFracX is the hit's position along the segment, from 0 at the first corner to 1 at
        // the second; multiplying by segLen gives world units along the wall.
        val wallFracX = ((hx - x1) * wdx + (hz - z1) * wdz) / (segLen * segLen)

        val wallX = wallFracX * segLen
        
        // El punto choca fisicamente si X cae entre 0 y segLen (con tolerancia)
        if (wallX < -0.1f || wallX > segLen + 0.1f) return null

        return t
    }

    // ============================================================
    // Utilidades
    // ============================================================
    private fun pow2(value: Float): Float = value * value

}
