final class BossController {
}
